import javax.microedition.lcdui.Image;

public class ImageBox extends Sprite
{
    public Image image;

    public void setContext(ObjectReader r)
    {
        byte[] imageBuf = null;
        int imageDataSize = r.reader.readInt();
        int paletteFlag = r.readCompactShort();
        int colourCount = r.readCompactShort();
        int keepFlag = r.reader.readByte();

        boolean keepPixels = keepFlag != 0;
        int outSize = 33;
        int paletteChunkSize = colourCount * 3;
        if (paletteFlag > 0) {
            paletteChunkSize += 12;
            outSize += paletteChunkSize;
        }
        if (colourCount > 0) {
            outSize += colourCount + 12;
            imageDataSize -= colourCount + 4;
        }

        outSize += imageDataSize + 4 - 21 + 12 + 4;
        imageBuf = new byte[outSize];
        int imageBufPos = RecordCache.writeChars("\u0089PNG\r\n\u001a\n\u0000\u0000\u0000\rIHDR", imageBuf, 0);
        r.reader.readFully(imageBuf, imageBufPos, 17);
        imageBufPos += 17 + paletteChunkSize;
        if (colourCount > 0)
        {
            imageBuf[imageBufPos++] = 0;
            imageBuf[imageBufPos++] = 0;
            imageBuf[imageBufPos++] = (byte)(colourCount >>> 8);
            imageBuf[imageBufPos++] = (byte)colourCount;
            imageBufPos = RecordCache.writeChars("tRNS", imageBuf, imageBufPos);
            r.reader.readFully(imageBuf, imageBufPos, colourCount + 4);
            imageBufPos += colourCount + 4;
        }
        r.reader.readFully(imageBuf, imageBufPos, 4);
        imageBufPos = RecordCache.writeChars("IDAT", imageBuf, imageBufPos + 4);
        int packed = imageDataSize - 21;
        r.reader.readFully(imageBuf, imageBufPos, packed);
        imageBufPos = RecordCache.writeChars("\u0000\u0000\u0000\u0000IEND\u00aeB`\u0082", imageBuf, imageBufPos + packed);
        byte[] paletteChunk = (byte[])r.readObject((byte)33, false);
        if (paletteChunk != null) setImageData(imageBuf, paletteChunk); else setImageData(imageBuf, null);

        if (!keepPixels) imageBuf = null;
        pixelData = imageBuf;
    }

    public final Image getImage() {
        return image;
    }

    public final void setImageData(byte[] imageBuf, byte[] paletteChunk) {
        if (paletteChunk != null) {
            int paletteSize = paletteChunk.length - 4;
            imageBuf[33] = 0;
            imageBuf[34] = 0;
            imageBuf[35] = (byte)(paletteSize >>> 8);
            imageBuf[36] = (byte)paletteSize;
            RecordCache.writeChars("PLTE", imageBuf, 37);
            System.arraycopy(paletteChunk, 0, imageBuf, 41, paletteChunk.length);
        }
        Image im = Image.createImage(imageBuf, 0, imageBuf.length);
        width = (short)im.getWidth();
        height = (short)im.getHeight();
        image = im;
    }
}
