import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Writes the game's resource files in the formats its loaders read (a build-time tool, plain Java SE).
 * Run: javac -d /tmp/datagen src/data/*.java && java -cp /tmp/datagen MakeData src/main/resources
 *
 * Object packages ("/<k>.0", read by PackedStream + LevelLoader + ObjectReader): record id (k << 15) | k is
 * record k of package k. Build a record with record(id), add its values with item() followed by one object,
 * and main() writes every record made. Binary archives ("/<name>_<page>", read by StreamReader + CompressedTile)
 * are built with Archive. Art the game lacks is a blank one-colour placeholder.
 */
public class MakeData {
    public static Hashtable records = new Hashtable();
    public static Vector archives = new Vector();

    public static void main(String[] args) throws IOException {
        String dir = args.length > 0 ? args[0] : "src/main/resources";
        new File(dir).mkdirs();
        // This runs before the other parts, because their dep(ResourceData.FONTS) throws unless
        // that record already exists.
        ResourceData.write();
        // Other roles' parts (each adds the ids its jobs need)
        ScreenData.write();
        StaticsData.write();
        StoryData.write();
        NetsaveData.write();
        MinigamesData.write();
        // Files of an earlier run ("k.0", "name_page") are removed once every part has run, so a record or
        // page dropped here is dropped there too.
        String[] old = new File(dir).list();
        for (int i = 0; i < old.length; i++) {
            // The whole name must match, so only names like "9.0" or "<name>_3" are deleted; other
            // files in dir stay.
            if (old[i].matches("[0-9]+\\.[0-9]+|.+_[0-9]+")) {
                new File(dir, old[i]).delete();
            }
        }
        // Hashtable order is unspecified, which does not matter since each record goes to its own
        // file.
        Enumeration e = records.elements();
        while (e.hasMoreElements()) {
            Rec r = (Rec) e.nextElement();
            writeFile(dir + "/" + r.key + ".0", r.packageBytes());
        }
        for (int i = 0; i < archives.size(); i++) {
            Archive a = (Archive) archives.elementAt(i);
            byte[] all = a.bytes();
            // Pages of 32768 bytes, "<name>_0", "<name>_1", ...
            for (int page = 0; page * 32768 < all.length; page++) {
                // The last page holds the remainder: 70000 bytes give pages of 32768, 32768 and
                // 4464. bytes() is never shorter than 8, so every archive writes at least page 0.
                int n = Math.min(32768, all.length - page * 32768);
                byte[] part = new byte[n];
                System.arraycopy(all, page * 32768, part, 0, n);
                writeFile(dir + "/" + a.name + "_" + page, part);
            }
        }
    }

    /** A new record for asset id (k << 15) | k; written as package file "k.0" by main(). */
    public static Rec record(int id) {
        // The low 15 bits must repeat k, which also limits k to 0..32767, and a negative id always
        // fails. Example: 294921 = (9 << 15) | 9 gives file "9.0".
        int k = id >> 15;
        if ((id & 32767) != k) {
            throw new IllegalArgumentException("id " + id + " is not (k << 15) | k");
        }
        Rec r = new Rec(k);
        // A second record with the same k is refused, as both would go to the one file "k.0".
        if (records.put(Integer.valueOf(k), r) != null) {
            throw new IllegalArgumentException("record " + id + " written twice");
        }
        return r;
    }

    public static Rec find(int id) {
        // Looks up by k only; the low 15 bits of id are not checked here.
        return (Rec) records.get(Integer.valueOf(id >> 15));
    }

    /** A new binary archive "/<name>_<page>"; main() writes it. */
    public static Archive archive(String name) {
        Archive a = new Archive(name);
        archives.addElement(a);
        return a;
    }

    public static void writeFile(String path, byte[] data) throws IOException {
        FileOutputStream out = new FileOutputStream(path);
        out.write(data);
        out.close();
    }

    // ---------------------------------------------------------------- byte helpers

    public static byte[] intBytes(int v) {
        // Big-endian, as used by PNG and by the package and archive headers.
        return new byte[]{(byte) (v >> 24), (byte) (v >> 16), (byte) (v >> 8), (byte) v};
    }

    public static byte[] deflate(byte[] data, boolean raw) {
        // With raw true the zlib header and Adler-32 are left out, which is the form Archive
        // stores. PNG IDAT needs the zlib form, so idatData passes false.
        Deflater d = new Deflater(9, raw);
        d.setInput(data);
        d.finish();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        // After finish(), deflate keeps returning output until the stream is complete; the 4 KB
        // buffer only sets how many rounds that takes.
        while (!d.finished()) {
            out.write(buf, 0, d.deflate(buf));
        }
        d.end();
        return out.toByteArray();
    }

    public static int crc(byte[] data, int off, int len) {
        CRC32 c = new CRC32();
        c.update(data, off, len);
        // The cast keeps the low 32 bits of the unsigned CRC.
        return (int) c.getValue();
    }

    /** One PNG chunk: length, tag, data, CRC over tag + data. */
    public static byte[] chunk(String tag, byte[] data) {
        // Length (4) + tag (4) + data + CRC (4). The tag must be exactly 4 characters.
        byte[] out = new byte[data.length + 12];
        System.arraycopy(intBytes(data.length), 0, out, 0, 4);
        for (int i = 0; i < 4; i++) {
            out[4 + i] = (byte) tag.charAt(i);
        }
        System.arraycopy(data, 0, out, 8, data.length);
        // The CRC covers tag and data, starting at offset 4.
        System.arraycopy(intBytes(crc(out, 4, data.length + 4)), 0, out, data.length + 8, 4);
        return out;
    }

    // ---------------------------------------------------------------- images

    /**
     * A palettised image (8-bit indices). palette = 0xRRGGBB colours, alpha = one byte per palette entry
     * (null = opaque), pixels = w*h indices.
     */
    public static class Image {
        public int width, height;
        public int[] palette;
        public int[] alpha;
        public byte[] pixels;

        public Image(int w, int h, int[] palette, int[] alpha, byte[] pixels) {
            this.width = w;
            this.height = h;
            this.palette = palette;
            this.alpha = alpha;
            this.pixels = pixels;
        }

        /** A blank placeholder: one colour (alpha 0..255) over the whole image. */
        public static Image blank(int w, int h, int rgb, int alpha) {
            // new byte[w * h] is all index 0, the only palette entry. An opaque colour leaves
            // alpha null, so tRNS writes 255.
            return new Image(w, h, new int[]{rgb}, alpha == 255 ? null : new int[]{alpha}, new byte[w * h]);
        }

        /** Frames of w x h side by side (ResourceData.strip), frame i blank in colour rgb[i]. */
        public static Image strip(int w, int h, int[] rgb) {
            byte[] px = new byte[rgb.length * w * h];
            for (int j = 0; j < px.length; j++) {
                // The index is column / w within a row of rgb.length * w pixels. With 3 colours
                // and w 4, columns 0..3 use colour 0, 4..7 colour 1 and 8..11 colour 2.
                px[j] = (byte) (j % (rgb.length * w) / w);
            }
            return new Image(rgb.length * w, h, rgb, null, px);
        }

        public byte[] ihdr() {
            ByteArrayOutputStream o = new ByteArrayOutputStream();
            o.write(intBytes(width), 0, 4);
            o.write(intBytes(height), 0, 4);
            o.write(8);  // bit depth
            o.write(3);  // colour type: palette
            // Compression 0, filter method 0, no interlace: 13 bytes in all.
            o.write(0);
            o.write(0);
            o.write(0);
            return o.toByteArray();
        }

        public byte[] plteData(int[] pal) {
            byte[] d = new byte[pal.length * 3];
            for (int i = 0; i < pal.length; i++) {
                d[i * 3] = (byte) (pal[i] >> 16);
                d[i * 3 + 1] = (byte) (pal[i] >> 8);
                d[i * 3 + 2] = (byte) pal[i];
            }
            return d;
        }

        /** tRNS entries: one per palette colour (255 where none given). */
        public byte[] trnsData() {
            byte[] d = new byte[palette.length];
            for (int i = 0; i < d.length; i++) {
                // When alpha is given, it needs an entry for every palette colour.
                d[i] = (byte) (alpha == null ? 255 : alpha[i]);
            }
            return d;
        }

        public byte[] idatData() {
            // Each row gets a leading filter byte 0 (none), which the new array already holds. 100
            // x 24 pixels give 101 * 24 = 2424 bytes before deflating.
            byte[] raw = new byte[(width + 1) * height];
            for (int y = 0; y < height; y++) {
                System.arraycopy(pixels, y * width, raw, y * (width + 1) + 1, width);
            }
            return deflate(raw, false);
        }

        /** The whole PNG file (signature, IHDR, PLTE, tRNS, IDAT, IEND). */
        public byte[] png() {
            ByteArrayOutputStream o = new ByteArrayOutputStream();
            byte[] sig = {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10};
            o.write(sig, 0, 8);
            // PNG requires this order: IHDR first, PLTE before tRNS, both before IDAT, and IEND
            // last.
            byte[][] parts = {chunk("IHDR", ihdr()), chunk("PLTE", plteData(palette)), chunk("tRNS", trnsData()),
                chunk("IDAT", idatData()), chunk("IEND", new byte[0])};
            for (int i = 0; i < parts.length; i++) {
                o.write(parts[i], 0, parts[i].length);
            }
            return o.toByteArray();
        }

        /** A type-33 palette payload (PLTE data + its CRC) for another set of colours of this image. */
        public static byte[] paletteBytes(int[] pal) {
            // Only plteData is used here, so the throwaway image needs no pixels.
            byte[] d = new Image(1, 1, pal, null, null).plteData(pal);
            byte[] tagged = new byte[d.length + 4];
            tagged[0] = 'P';
            tagged[1] = 'L';
            tagged[2] = 'T';
            tagged[3] = 'E';
            System.arraycopy(d, 0, tagged, 4, d.length);
            // The output is 3 bytes per colour followed by the CRC over "PLTE" plus those bytes,
            // 3n + 4 bytes in all, with neither length nor tag.
            byte[] out = new byte[d.length + 4];
            System.arraycopy(d, 0, out, 0, d.length);
            System.arraycopy(intBytes(crc(tagged, 0, tagged.length)), 0, out, d.length, 4);
            return out;
        }
    }

    // ---------------------------------------------------------------- object records

    /**
     * One record of an object package. Values are written in order: call item() before each top-level
     * value, then one object method (str, font, container, ...). Nested objects follow their parent's
     * header in the order the load() methods read them. Slot numbers (for ref) count every new object
     * in pre-order; dep(id) makes another record a parent, whose values come first in ref numbering.
     */
    public static class Rec {
        public int key;
        public ByteArrayOutputStream body = new ByteArrayOutputStream();
        public int values;
        public int slots;
        public int last;
        /** Slot of the last ResourceLoader (43) written: a value own(loader) lets loadData recolour it. */
        public int loader;
        public Vector deps = new Vector();
        public int parentValues;

        public Rec(int key) {
            this.key = key;
        }

        // raw stream parts
        public Rec b(int v) {
            body.write(v);
            return this;
        }

        public Rec i(int v) {
            body.write(intBytes(v), 0, 4);
            return this;
        }

        public Rec raw(byte[] d) {
            body.write(d, 0, d.length);
            return this;
        }

        /** ObjectReader.readCompactShort: 7 bits per byte above bit 0 (the "more" flag), 1 to 3 bytes. */
        public Rec c(int v) {
            compact(body, v);
            return this;
        }

        /**
         * Bit 0 of each byte says another byte follows, and bits 1..7 carry the next 7 bits of v,
         * low bits first. So one byte holds -64..63, two bytes hold -8192..8191, and three bytes
         * hold 21 bits. Example: 100 is 0xC9 0x00, and -1 is 0xFE.
         */
        public static void compact(ByteArrayOutputStream o, int v) {
            if (v >= -64 && v < 64) {
                o.write((v << 1) & 0xFE);
            } else if (v >= -8192 && v < 8192) {
                o.write(((v << 1) & 0xFE) | 1);
                o.write((v >> 6) & 0xFE);
            } else {
                o.write(((v << 1) & 0xFE) | 1);
                o.write(((v >> 6) & 0xFE) | 1);
                o.write((v >> 13) & 0xFE);
            }
        }

        /** Starts the next top-level value. */
        public Rec item() {
            values++;
            return this;
        }

        /** Record id (k << 15) | k as a parent: loaded first, its values referable by ref(0..). */
        public Rec dep(int id) {
            Rec p = find(id);
            if (p == null) {
                throw new IllegalArgumentException("parent " + id + " must be made first");
            }
            deps.addElement(p);
            // Only the values p holds at this call are counted, so a parent must have all its
            // items before another record names it with dep().
            parentValues += p.values;
            return this;
        }

        // object codes (ObjectReader.readObject)
        /** A new object with its own type byte (inline); returns this, its slot is in last. */
        public Rec obj(int type) {
            // Code 0 starts a new object, 1 is null (nul) and n + 2 refers to index n (ref). Every
            // new object takes the next slot.
            c(0);
            b(type);
            last = slots++;
            return this;
        }

        /** A new object whose type the reader fixes (not inline). */
        public Rec objAs() {
            c(0);
            last = slots++;
            return this;
        }

        public Rec nul() {
            return c(1);
        }

        /** Back-reference: index n counts the parents' values first, then this record's slots. */
        public Rec ref(int n) {
            return c(n + 2);
        }

        /** Back-reference to one of this record's own slots. */
        public Rec own(int slot) {
            // With parents holding 3 values in all, own(2) writes index 5, which is code 7.
            return ref(parentValues + slot);
        }

        /** Back-reference to value v of parent record id. */
        public Rec parent(int id, int v) {
            // Parents are numbered in dep() order, each taking as many indices as it had values
            // when added.
            int base = 0;
            for (int j = 0; j < deps.size(); j++) {
                Rec p = (Rec) deps.elementAt(j);
                if (p.key == id >> 15) {
                    return ref(base + v);
                }
                base += p.values;
            }
            throw new IllegalArgumentException("not a parent: " + id);
        }

        // simple values
        public Rec bool(boolean v) {
            return obj(1).b(v ? 1 : 0);
        }

        public Rec shortVal(int v) {
            return obj(3).c(v);
        }

        public Rec intVal(int v) {
            return obj(5).i(v);
        }

        /** Type 35 CString, inline; stored with its 0 terminator. */
        public Rec str(String s) {
            return obj(35).strBody(s);
        }

        public Rec strBody(String s) {
            // The length counts the 0 terminator. ByteArrayOutputStream.write keeps only the low 8
            // bits of each char.
            c(s.length() + 1);
            for (int j = 0; j < s.length(); j++) {
                b(s.charAt(j));
            }
            return b(0);
        }

        /** Type 52 short[] (8 shorts per frame), not inline (format fixed by the reader). */
        public Rec coordsAs(int[] coords) {
            objAs();
            // Only whole frames of 8 are written: 20 values give a count of 2 and 16 values.
            c(coords.length >> 3);
            for (int j = 0; j < (coords.length >> 3 << 3); j++) {
                c(coords[j]);
            }
            return this;
        }

        /** Type 89 short[] (keyframe track), not inline. */
        public Rec shortsAs(int[] v) {
            objAs();
            return shortsBody(v);
        }

        /** Type 89 short[] with its type byte (a top-level value). */
        public Rec shorts(int[] v) {
            obj(89);
            return shortsBody(v);
        }

        public Rec shortsBody(int[] v) {
            c(v.length);
            for (int j = 0; j < v.length; j++) {
                c(v[j]);
            }
            return this;
        }

        /** Type 33 palette (PLTE data + CRC), not inline. */
        public Rec paletteAs(int[] rgb) {
            objAs();
            return paletteBody(rgb);
        }

        /** Type 33 palette with its type byte (a top-level value or a format-0 slot). */
        public Rec palette(int[] rgb) {
            obj(33);
            return paletteBody(rgb);
        }

        public Rec paletteBody(int[] rgb) {
            c(rgb.length);
            return raw(Image.paletteBytes(rgb));
        }

        /** Type 91 ImageBox: the PNG without its fixed parts (ImageBox.setContext). */
        public Rec image(Image im, boolean keepPixels) {
            obj(91);
            byte[] ihdr = chunk("IHDR", im.ihdr());
            byte[] trns = chunk("tRNS", im.trnsData());
            byte[] idat = chunk("IDAT", im.idatData());
            int n = im.palette.length;
            // imageDataSize: IHDR data + CRC (17), tRNS data + CRC, IDAT length (4), IDAT data + CRC.
            i(17 + (n + 4) + 4 + (idat.length - 8));
            c(1);  // a PLTE area is reserved
            c(n);  // palette size (tRNS present)
            b(keepPixels ? 1 : 0);
            // Offset 8 skips each chunk's length and tag; IDAT alone keeps its length (bytes
            // 0..3).
            body.write(ihdr, 8, 17);
            body.write(trns, 8, n + 4);
            body.write(idat, 0, 4);
            body.write(idat, 8, idat.length - 8);
            // No PLTE chunk is written above; the image's own palette follows here as a type-33
            // object.
            return paletteAs(im.palette);
        }

        /** Type 43 ResourceLoader: an image (inline) shown with another palette. */
        public Rec recoloured(Image im, int[] palette) {
            obj(43);
            // obj left the 43's slot in last, and image() below creates more slots.
            loader = last;
            image(im, true);
            return paletteAs(palette);
        }

        /** Type 37 SpriteFrame: frame coords (8 shorts a frame) and the image (inline). */
        public Rec frame(int[] coords, Image im) {
            obj(37);
            coordsAs(coords);
            return image(im, false);
        }

        /** Type 37 SpriteFrame drawn from a ResourceLoader (43); its slot is left in loader. */
        public Rec frameRecoloured(int[] coords, Image im, int[] palette) {
            obj(37);
            coordsAs(coords);
            return recoloured(im, palette);
        }

        /**
         * Type 36 font: a LookupTable (51) for the codes first..last and its glyph set, each glyph a w x h box
         * of one strip, a box with a 1-pixel gap on its right (glyph record: srcX, srcY, w, h, offX, offY, advance, char code).
         */
        public Rec font(int first, int last, int w, int h, int rgb) {
            return font(first, last, w, h, rgb, -1);
        }

        /** As font, each glyph box with a 1-pixel rim of colour edge (none when edge is -1). */
        public Rec font(int first, int last, int w, int h, int rgb, int edge) {
            int n = last - first + 1;
            int[] coords = new int[n * 8];
            for (int j = 0; j < n; j++) {
                // srcY, offX and offY stay 0.
                coords[j * 8] = j * w;
                coords[j * 8 + 2] = w;
                coords[j * 8 + 3] = h;
                coords[j * 8 + 6] = w;
                coords[j * 8 + 7] = first + j;
            }
            obj(36);
            obj(51);
            coordsAs(coords);
            int shared = last;
            i(n + 2);               // header: first code, count, one glyph index per code
            byte[] metrics = new byte[17];
            metrics[1] = (byte) h;  // line height
            raw(metrics);           // metrics[0] <= 3: no kerning pairs
            // glyph set (37): the same coords (the reader shares the table's), then the strip: code 32 (space)
            // transparent, every other glyph a box of colour rgb
            obj(37);
            own(shared);
            byte[] px = new byte[n * w * h];
            for (int j = 0; j < px.length; j++) {
                int col = j % (n * w);
                // The last column of every box is the transparent gap, and code 32 is transparent
                // throughout; palette index 0 has alpha 0.
                px[j] = (byte) (col / w + first == 32 || col % w == w - 1 ? 0 : 1);
                // The rim covers the box's first column, its last drawn column (w - 2), the top
                // row (j < n * w) and the bottom row.
                if (px[j] == 1 && edge != -1 && (col % w == 0 || col % w == w - 2 || j < n * w || j >= (h - 1) * n * w)) {
                    px[j] = 2;
                }
            }
            image(edge == -1 ? new Image(n * w, h, new int[]{0, rgb}, new int[]{0, 255}, px)
                : new Image(n * w, h, new int[]{0, rgb, edge}, new int[]{0, 255, 255}, px), false);
            nul();                  // prefix part
            nul();                  // suffix part
            return nul();           // trailing part
        }

        // layout nodes (load() of Drag and its subclasses)
        public Rec node(int x, int y, int w, int h, boolean hidden) {
            // Position and size are compact shorts, then the hidden flag is one byte.
            return c(x).c(y).c(w).c(h).b(hidden ? 1 : 0);
        }

        /** Type 68 Container; the n children (inline objects) follow. */
        public Rec container(int x, int y, int w, int h, boolean clip, int n) {
            return obj(68).node(x, y, w, h, false).b(clip ? 1 : 0).c(n);
        }

        /** Type 76 Background (0xRRGGBB). */
        public Rec background(int x, int y, int w, int h, int rgb) {
            // b() keeps the low 8 bits, so the shifts give the red, green and blue bytes.
            return obj(76).node(x, y, w, h, false).b(rgb >> 16).b(rgb >> 8).b(rgb);
        }

        /** Type 71 Cell; the font (object 36, inline or a ref) must follow; then call cellText. */
        public Rec cell(int x, int y, int w, int h) {
            return obj(71).node(x, y, w, h, false);
        }

        /** Ends a Cell: text (null = none), wrap, align (0 left, 1 centre, 2 right). */
        public Rec cellText(String text, boolean wrap, int align) {
            if (text == null) {
                nul();
            } else {
                str(text);
            }
            return b(wrap ? 1 : 0).b(align);
        }

        /** Type 97 ToggleButton: Container part with n children; then one child (inline or nul) and buttonEnd. */
        public Rec button(int x, int y, int w, int h, int n) {
            return obj(97).node(x, y, w, h, false).b(0).c(n);
        }

        public Rec buttonEnd(boolean enabled, int mode, int style) {
            return b(enabled ? 1 : 0).b(mode).c(style);
        }

        /** Type 96 ItemList: Container part with n children; then itemRows(count) and count row objects. */
        public Rec itemList(int x, int y, int w, int h, int n) {
            return obj(96).node(x, y, w, h, false).b(1).c(n);
        }

        public Rec itemRows(boolean wrap, int count) {
            return b(wrap ? 1 : 0).c(count);
        }

        /** Type 53 SpriteItem: the sprite (inline image or ref) follows, then spriteFlags. */
        public Rec spriteItem(int x, int y, int w, int h) {
            return obj(53).node(x, y, w, h, false);
        }

        public Rec spriteFlags(int flags) {
            return b(flags);
        }

        /** Type 90 FrameSprite: node, sprite (inline or nul), flags, frame set (37 inline or ref), frame index. */
        public Rec frameSprite(int x, int y, int w, int h) {
            return obj(90).node(x, y, w, h, false);
        }

        /** The package file: header (block size 0 = one block, total size), page table, the record at page key. */
        public byte[] packageBytes() {
            ByteArrayOutputStream rec = new ByteArrayOutputStream();
            // The record opens with a byte flagging parents, then their count and their keys in
            // dep() order. That order is also the one ref() numbers their values in.
            rec.write(deps.size() > 0 ? 1 : 0);
            rec.write(intBytes(deps.size()), 0, 4);
            for (int j = 0; j < deps.size(); j++) {
                compact(rec, ((Rec) deps.elementAt(j)).key);
            }
            // values counts item() calls and slots counts obj() and objAs() calls.
            rec.write(intBytes(values), 0, 4);
            rec.write(intBytes(slots), 0, 4);
            byte[] b = body.toByteArray();
            rec.write(b, 0, b.length);
            byte[] recBytes = rec.toByteArray();

            ByteArrayOutputStream head = new ByteArrayOutputStream();
            compact(head, key + 1);
            // The header holds the two ints, the compact page count and one int per page 0..key.
            // For key 9 that is 8 + 1 + 40 = 49 bytes. From key 63 on, the count takes two bytes,
            // which head.size() already includes.
            int headerLen = 8 + head.size() + (key + 1) * 4;
            int total = headerLen + recBytes.length;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(intBytes(0), 0, 4);
            out.write(intBytes(total), 0, 4);
            byte[] h = head.toByteArray();
            out.write(h, 0, h.length);
            for (int j = 0; j <= key; j++) {
                // Only page key gets an offset (headerLen, counted from the file start); every
                // lower page is written as 0.
                out.write(intBytes(j == key ? headerLen : 0), 0, 4);
            }
            out.write(recBytes, 0, recBytes.length);
            return out.toByteArray();
        }
    }

    // ---------------------------------------------------------------- binary archives

    /**
     * Archive entries (CompressedTile): [int total][int count][count x int offset], each entry
     * [int 0][int length][byte deflated][int packed length + raw DEFLATE | length raw bytes].
     */
    public static class Archive {
        public String name;
        public Vector entries = new Vector();
        public Vector packed = new Vector();

        public Archive(String name) {
            this.name = name;
        }

        /** Entry index (id & 1023) holds data, deflated or stored. */
        public Archive add(int index, byte[] data, boolean deflate) {
            // Skipped indices become empty stored entries, and an index already set is
            // overwritten.
            while (entries.size() <= index) {
                entries.addElement(new byte[0]);
                packed.addElement(Boolean.FALSE);
            }
            entries.setElementAt(data, index);
            packed.setElementAt(deflate ? Boolean.TRUE : Boolean.FALSE, index);
            return this;
        }

        public byte[] bytes() {
            int n = entries.size();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            int[] offsets = new int[n];
            // Offsets count from the start of the archive bytes, past the two ints and n offsets;
            // with 2 entries the first entry starts at 16.
            int base = 8 + 4 * n;
            for (int j = 0; j < n; j++) {
                offsets[j] = base + body.size();
                byte[] d = (byte[]) entries.elementAt(j);
                body.write(intBytes(0), 0, 4);
                // The unpacked length is written whether or not the entry is deflated.
                body.write(intBytes(d.length), 0, 4);
                if (((Boolean) packed.elementAt(j)).booleanValue()) {
                    byte[] p = deflate(d, true);
                    body.write(1);
                    body.write(intBytes(p.length), 0, 4);
                    body.write(p, 0, p.length);
                } else {
                    body.write(0);
                    body.write(d, 0, d.length);
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // The whole archive length; an empty archive is only these 8 bytes.
            out.write(intBytes(base + body.size()), 0, 4);
            out.write(intBytes(n), 0, 4);
            for (int j = 0; j < n; j++) {
                out.write(intBytes(offsets[j]), 0, 4);
            }
            byte[] b = body.toByteArray();
            out.write(b, 0, b.length);
            return out.toByteArray();
        }
    }

    /** Entry payload helpers: [int n][n bytes] (palette/blob), [int len][PNG] (bitmap). */
    public static byte[] blob(byte[] d) {
        byte[] out = new byte[d.length + 4];
        System.arraycopy(intBytes(d.length), 0, out, 0, 4);
        System.arraycopy(d, 0, out, 4, d.length);
        return out;
    }
}
