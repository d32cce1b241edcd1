import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.util.zip.Deflater;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.app.Headless;

/**
 * Object packages, archive entries and palettised images read through the game's own loaders
 * (SpriteCache -> LevelLoader/PackedStream -> ObjectReader; SpriteFactory -> CompressedTile ->
 * StreamReader/PagedResourceReader -> InflaterStream), from the shipped data and from pages stored in RMS
 * the way downloaded content is.
 */
public class AssetLoadingTest {

    /**
     * Boots the emulator once for the whole class; the tests share its RMS and caches.
     */
    @BeforeClass
    public static void boot() {
        // The MIDlet runs (device, RMS, game scene); every load below holds the game lock, as the game
        // thread does.
        Headless.main(new String[] {"--usesystemclassloader", "shs11", "--propertiesjad", "shs11.jad"});
        GameHarness.waitUntil("the game scene exists", new GameHarness.Check() {
            public boolean ok() {
                return Compression.app != null && Compression.app.canvasState instanceof GameScreen2;
            }
        });
    }

    /**
     * The record is resolved at once so nextValue can be read straight away; callers hold
     * Compression.lock.
     */
    private static AssetHandle load(int id) {
        AssetHandle h = Compression.getPanel().load(id, (short) 11, 0);
        h.asset.resolve();
        return h;
    }

    @Test
    public void fontBankLoadsAsSharedTextMeasurers() {
        synchronized (Compression.lock) {
            AssetHandle h = load(1212453);
            assertTrue(h.isLoaded());
            TextMeasurer font = (TextMeasurer) h.asset.nextValue(0);
            // back-references give the same object
            assertSame(font, h.asset.nextValue(20));
            LookupTable table = (LookupTable) font.fontMetrics;
            // the code index is built from the glyph records; a trailing space is not measured
            assertEquals(32, table.header[0]);
            assertEquals(95, table.header[1]);
            assertEquals('A' - 32, table.indexOf((byte) 'A'));
            assertEquals(255, table.indexOf((byte) 9));
            assertSame(table.extras, font.glyphSet.coords);
            assertEquals(12, font.measureWhole(RecordCache.fromString("AB ")));
            RecordCache.releaseHolder(h);
        }
    }

    @Test
    public void layoutLoadsItsParentRecordFirst() {
        synchronized (Compression.lock) {
            // the splash layout lists the font bank as parent; its cells point into the parent's values
            AssetHandle fonts = Compression.getPanel().load(1212453, (short) 11, 0);
            AssetHandle about = load(622611);
            assertTrue(about.isLoaded());
            assertTrue(fonts.isLoaded());
            Container content = (Container) about.asset.nextValue(0);
            Container bar = (Container) content.getChild(1);
            assertSame(bar, about.asset.nextValue(1));
            assertEquals(320, content.height);
            assertEquals(296, bar.y);
            assertTrue(bar.getChild(3) instanceof ToggleButton);
            Cell heading = (Cell) ((Container) content.getChild(0)).getChild(1);
            assertSame(fonts.asset.nextValue(20), heading.font);
            assertEquals("SHS11", RecordCache.toJavaString(heading.text, 0, RecordCache.stringLength(heading.text.data)));
            RecordCache.releaseHolder(about);
            RecordCache.releaseHolder(fonts);
        }
    }

    @Test
    public void handlesAreCountedAndMissingPackagesStayUnloaded() {
        synchronized (Compression.lock) {
            SpriteCache cache = Compression.getPanel();
            AssetHandle a = load(1146915);
            // A second load of the same id returns the same handle and adds a hold.
            AssetHandle b = cache.load(1146915, (short) 11, 0);
            assertSame(a, b);
            // release drops one hold; releaseAll frees only handles that no longer have any holds.
            cache.release(a);
            cache.releaseAll();
            // still held once: kept
            assertSame(b, cache.load(1146915, (short) 11, 0));
            cache.release(b);
            // Two holds are left at this point (b, plus the reload above), so two releases are
            // needed before releaseAll drops the asset.
            cache.release(b);
            cache.releaseAll();
            assertNull(b.asset);

            // no package "/1000.0": the record stays unresolved, without failing and without holding up
            // the records queued after it
            AssetHandle missing = load((1000 << 15) | 1000);
            assertFalse(missing.isLoaded());
            assertEquals(1, missing.asset.state);
            assertFalse(Compression.app.pending.contains(missing.asset));
            cache.release(missing);
            cache.releaseAll();
        }
    }

    @Test
    public void palettisedImageAndItsRecolouring() {
        synchronized (Compression.lock) {
            AssetHandle h = load(98307);
            // skin 4: a 9-part border frame over a 12 x 12 one-colour palettised PNG
            SpriteFrame frame = (SpriteFrame) h.asset.nextValue(4);
            assertEquals(72, frame.coords.length);
            Image image = frame.sprite.getImage();
            assertEquals(12, image.getWidth());
            assertEquals(12, image.getHeight());
            assertEquals(0xFF808080, pixel(image, 5, 5));

            // skin 1 is the ResourceLoader of frame 0; palette 15 gives it another colour
            SpriteFrame border = (SpriteFrame) h.asset.nextValue(0);
            ResourceLoader loader = (ResourceLoader) h.asset.nextValue(1);
            assertSame(border.sprite, loader);
            assertEquals(0xFF808080, pixel(loader.getImage(), 0, 0));
            // Reloading with the palette from value 15 turns the grey 0xFF808080 into 0xFF404080
            // in the same loader.
            loader.loadData(loader.header, (byte[]) h.asset.nextValue(15));
            assertEquals(0xFF404080, pixel(loader.getImage(), 0, 0));
            RecordCache.releaseHolder(h);

            // the font strip: the space glyph is transparent (tRNS), the others opaque white
            AssetHandle f = load(1212453);
            Image strip = ((TextMeasurer) f.asset.nextValue(0)).glyphSet.sprite.getImage();
            assertEquals(0, pixel(strip, 2, 5) >>> 24);
            // Glyphs are 6 wide, so x = 6 + 2 is column 2 of the second glyph.
            assertEquals(0xFFFFFFFF, pixel(strip, 6 + 2, 5));
            RecordCache.releaseHolder(f);
        }
    }

    private static int pixel(Image image, int x, int y) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0];
    }

    @Test
    public void archiveEntriesStoredAndDeflatedAcrossPages() {
        byte[] text = new byte[5000];
        for (int i = 0; i < text.length; i++) {
            // Every 1000 bytes the characters shift by one, so the text is not a single repeat.
            text[i] = (byte) ("entry zero " .charAt(i % 11) + i / 1000);
        }
        byte[] big = new byte[40000];
        for (int i = 0; i < big.length; i++) {
            // The pattern compresses poorly and the entry is stored raw. Its 40000 bytes make the
            // archive need two 32768-byte pages, and this entry crosses the boundary between them.
            big[i] = (byte) (i * 7 + (i >> 8));
        }
        byte[] archive = archive(new byte[][] {text, big, text}, new boolean[] {true, false, false});
        synchronized (Compression.lock) {
            // content pack 9001 is not in the JAR: its pages come from the record stores "/9001_<page>"
            int pages = 0;
            // Pages are numbered from 0, and each holds at most 32768 bytes.
            for (int at = 0; at < archive.length; at += 32768, pages++) {
                int n = Math.min(32768, archive.length - at);
                byte[] page = new byte[n];
                System.arraycopy(archive, at, page, 0, n);
                assertNotNull(RecordCache.transferFile(RecordCache.fromString("/9001_" + pages), page, n, true));
            }
            assertEquals(2, pages);
            RecordCache.setMode(9001);
            SpriteFactory pool = new SpriteFactory();
            for (int entry = 0; entry < 3; entry++) {
                AbstractScene tile = pool.createResource(0, entry);
                // An entry is only ready after begin() has read it.
                assertFalse(tile.isReady());
                tile.begin();
                assertTrue(tile.isReady());
                // the archive is closed again once the entry is read
                assertNull(pool.getCache(0).reader.decoder);
                byte[] expected = entry == 1 ? big : text;
                assertEquals(expected.length, tile.childList.data.length);
                for (int i = 0; i < expected.length; i++) {
                    // Bytes are compared in a plain loop, and a mismatch reports its entry and
                    // byte index.
                    if (expected[i] != tile.childList.data[i]) {
                        assertEquals("entry " + entry + " byte " + i, expected[i], tile.childList.data[i]);
                    }
                }
                pool.recycle(tile);
                assertNull(tile.childList.data);
            }
        }
    }

    @Test
    public void downloadedPackageFromRecordStoreWithKerning() {
        // record 2000 of package "/2000.": a font with one kerning pair (type 111), then a short of each
        // width of the compact encoding, an int and a string
        ByteArrayOutputStream rec = new ByteArrayOutputStream();
        rec.write(0);                            // no parent records
        writeInt(rec, 0);
        writeInt(rec, 6);                        // values
        writeInt(rec, 10);                       // slots
        compact(rec, 0);
        rec.write(36);                           // font
        compact(rec, 0);
        rec.write(51);                           // its metrics
        compact(rec, 0);
        compact(rec, 2);                         // glyphs 'A' and 'V', 6 wide
        int[] glyphs = {0, 0, 5, 8, 0, 0, 6, 'A', 6, 0, 5, 8, 0, 0, 6, 'V'};
        for (int i = 0; i < glyphs.length; i++) {
            compact(rec, glyphs[i]);
        }
        writeInt(rec, 40);                       // code table size
        byte[] metrics = new byte[17];
        metrics[0] = 4;                          // kerning pairs follow
        metrics[1] = 8;
        rec.write(metrics, 0, 17);
        compact(rec, 1);
        compact(rec, 0);
        // The first code goes in the high 16 bits and the second in the low 16.
        writeInt(rec, 'A' << 16 | 'V');          // pair A V: 2 pixels closer
        compact(rec, -2);
        compact(rec, 0);
        rec.write(37);                           // glyph set: the same coords, no strip
        compact(rec, 2 + 2);
        compact(rec, 1);
        compact(rec, 1);
        compact(rec, 1);
        compact(rec, 1);
        // One value per width of the compact encoding: -64 takes one byte, -8192 two and -30000
        // three.
        int[] shorts = {-64, -8192, -30000};
        for (int i = 0; i < shorts.length; i++) {
            compact(rec, 0);
            rec.write(3);
            compact(rec, shorts[i]);
        }
        compact(rec, 0);
        rec.write(5);
        writeInt(rec, -123456789);
        compact(rec, 0);
        rec.write(35);
        // The length 3 counts the terminating 0 after "ok".
        compact(rec, 3);
        rec.write('o');
        rec.write('k');
        rec.write(0);
        byte[] pkg = objectPackage(2000, rec.toByteArray());

        synchronized (Compression.lock) {
            storePackage("/2000.0", pkg, false);
            AssetHandle h = load(2000 << 15 | 2000);
            assertTrue(h.isLoaded());
            TextMeasurer font = (TextMeasurer) h.asset.nextValue(0);
            // advance 6, the last glyph counts its own width 5
            assertEquals(11, font.measureWhole(RecordCache.fromString("VA")));
            assertEquals(9, font.measureWhole(RecordCache.fromString("AV")));
            assertEquals(-64, ((Short) h.asset.nextValue(1)).shortValue());
            assertEquals(-8192, ((Short) h.asset.nextValue(2)).shortValue());
            assertEquals(-30000, ((Short) h.asset.nextValue(3)).shortValue());
            assertEquals(-123456789, ((Integer) h.asset.nextValue(4)).intValue());
            assertEquals(2, RecordCache.stringLength(((CString) h.asset.nextValue(5)).data));
            RecordCache.releaseHolder(h);

            // a stored block whose checksum does not match is not used: the record stays unloaded
            storePackage("/2001.0", objectPackage(2001, rec.toByteArray()), true);
            AssetHandle bad = load(2001 << 15 | 2001);
            assertFalse(bad.isLoaded());
            RecordCache.releaseHolder(bad);
            Compression.getPanel().releaseAll();
        }
    }

    /**
     * The timeout turns a read that never returns into a failure.
     */
    @Test(timeout = 10000)
    public void readRunningPastTheEndOfAPackageReturns() {
        byte[] pkg = objectPackage(2002, new byte[] {0, 0x12, 0x34});
        synchronized (Compression.lock) {
            storePackage("/2002.0", pkg, false);
        }
        // the package is one block, so the block after it is empty
        PackedStream stream = new PackedStream(new CString(2002));
        stream.seekTo(pkg.length - 2);
        // Only the high half is checked, since the low two bytes are read from past the end.
        assertEquals(0x1234, stream.readInt() >>> 16);
    }

    /** A package as one block: [int 0][int total][compact pages][pages x int offset], record at page k. */
    private static byte[] objectPackage(int k, byte[] record) {
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        compact(head, k + 1);
        // Example: k = 2000 writes 2001 as a two-byte compact, so start = 8 + 2 + 4 * 2001 = 8014.
        int start = 8 + head.size() + 4 * (k + 1);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        writeInt(out, 0);
        writeInt(out, start + record.length);
        byte[] h = head.toByteArray();
        out.write(h, 0, h.length);
        for (int i = 0; i <= k; i++) {
            writeInt(out, i == k ? start : 0);
        }
        out.write(record, 0, record.length);
        return out.toByteArray();
    }

    /** A package block as the record stores keep it: [int checksum][raw DEFLATE of the block]. */
    private static void storePackage(String path, byte[] block, boolean corrupt) {
        byte[] packed = deflate(block);
        byte[] data = new byte[packed.length + 4];
        System.arraycopy(packed, 0, data, 4, packed.length);
        int sum = (int) RecordCache.checksum(data, packed.length) + (corrupt ? 1 : 0);
        data[0] = (byte) (sum >> 24);
        data[1] = (byte) (sum >> 16);
        data[2] = (byte) (sum >> 8);
        data[3] = (byte) sum;
        assertNotNull(RecordCache.transferFile(RecordCache.fromString(path), data, data.length, true));
    }

    /**
     * Seven value bits per byte, with bit 0 set when another byte follows: one byte covers
     * -64..63, two cover -8192..8191, three cover 21 bits. Example: 100 is written as 0xC9 0x00.
     */
    private static void compact(ByteArrayOutputStream o, int v) {
        if (v >= -64 && v < 64) {
            o.write(v << 1 & 0xFE);
        } else if (v >= -8192 && v < 8192) {
            o.write(v << 1 & 0xFE | 1);
            o.write(v >> 6 & 0xFE);
        } else {
            o.write(v << 1 & 0xFE | 1);
            o.write(v >> 6 & 0xFE | 1);
            o.write(v >> 13 & 0xFE);
        }
    }

    private static byte[] deflate(byte[] data) {
        // nowrap true writes raw DEFLATE, with no zlib header or trailer.
        Deflater d = new Deflater(9, true);
        d.setInput(data);
        d.finish();
        // A single deflate call is made, so the output must fit within the input length plus 64
        // bytes.
        byte[] buf = new byte[data.length + 64];
        int n = d.deflate(buf);
        d.end();
        byte[] out = new byte[n];
        System.arraycopy(buf, 0, out, 0, n);
        return out;
    }

    /** The archive format of resources.md 2.2 (what MakeData.Archive writes). */
    private static byte[] archive(byte[][] entries, boolean[] deflate) {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // Example: three entries give a 20-byte header: two ints plus one offset per entry.
        int base = 8 + 4 * entries.length;
        int[] offsets = new int[entries.length];
        for (int i = 0; i < entries.length; i++) {
            offsets[i] = base + body.size();
            // Each entry is an int 0, the plain length and a deflate flag byte; a deflated entry
            // then adds its packed length before the data.
            writeInt(body, 0);
            writeInt(body, entries[i].length);
            body.write(deflate[i] ? 1 : 0);
            byte[] data = entries[i];
            if (deflate[i]) {
                byte[] packed = deflate(data);
                writeInt(body, packed.length);
                body.write(packed, 0, packed.length);
            } else {
                body.write(data, 0, data.length);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        writeInt(out, base + body.size());
        writeInt(out, entries.length);
        for (int i = 0; i < offsets.length; i++) {
            writeInt(out, offsets[i]);
        }
        byte[] b = body.toByteArray();
        out.write(b, 0, b.length);
        return out.toByteArray();
    }

    private static void writeInt(ByteArrayOutputStream o, int v) {
        o.write(v >> 24);
        o.write(v >> 16);
        o.write(v >> 8);
        o.write(v);
    }
}
