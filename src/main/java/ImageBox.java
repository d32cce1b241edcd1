import javax.microedition.lcdui.Image;

public class ImageBox extends Sprite
{
    public Image image;

    public void setContext(ObjectReader r)
    {
        byte[] imageBuf = null;
        int imageDataSize = r.reader.readInt();
        int imageOffset = r.readCompactShort();
        int frameCount = r.readCompactShort();
        int trimLeft = r.reader.readByte();

        boolean b = trimLeft != 0;
        int outSize = 33;
        int partOffsetsSize = frameCount * 3;
        if (imageOffset > 0) {
            partOffsetsSize += 12;
            outSize += partOffsetsSize;
        }
        if (frameCount > 0) {
            outSize += frameCount + 12;
            imageDataSize -= frameCount + 4;
        }

        outSize += imageDataSize + 4 - 21 + 12 + 4;
        imageBuf = new byte[outSize];
        int imageBufPos = RecordCache.writeChars("\u0089PNG\r\n\u001a\n\u0000\u0000\u0000\rIHDR", imageBuf, 0);
        r.reader.readFully(imageBuf, imageBufPos, 17);
        imageBufPos += 17 + partOffsetsSize;
        if (frameCount > 0)
        {
            imageBuf[imageBufPos++] = 0;
            imageBuf[imageBufPos++] = 0;
            imageBuf[imageBufPos++] = (byte)(frameCount >>> 8);
            imageBuf[imageBufPos++] = (byte)frameCount;
            imageBufPos = RecordCache.writeChars("tRNS", imageBuf, imageBufPos);
            r.reader.readFully(imageBuf, imageBufPos, frameCount + 4);
            imageBufPos += frameCount + 4;
        }
        r.reader.readFully(imageBuf, imageBufPos, 4);
        imageBufPos = RecordCache.writeChars("IDAT", imageBuf, imageBufPos + 4);
        int packed = imageDataSize - 21;
        r.reader.readFully(imageBuf, imageBufPos, packed);
        imageBufPos = RecordCache.writeChars("\u0000\u0000\u0000\u0000IEND\u00aeB`\u0082", imageBuf, imageBufPos + packed);
        byte[] maskPart = (byte[])r.readObject((byte)33, false);
        if (maskPart != null) setImageData(imageBuf, maskPart); else setImageData(imageBuf, null);

        if (!b) imageBuf = null;
        pixelData = imageBuf;
    }

    public final Image getImage() {
        return image;
    }

    public final void setImageData(byte[] imageBuf, byte[] maskPart) {
        if (maskPart != null) {
            int maskSize = maskPart.length - 4;
            imageBuf[33] = 0;
            imageBuf[34] = 0;
            imageBuf[35] = (byte)(maskSize >>> 8);
            imageBuf[36] = (byte)maskSize;
            RecordCache.writeChars("PLTE", imageBuf, 37);
            System.arraycopy(maskPart, 0, imageBuf, 41, maskPart.length);
        }
        Image im = Image.createImage(imageBuf, 0, imageBuf.length);
        width = (short)im.getWidth();
        height = (short)im.getHeight();
        image = im;
    }
}
