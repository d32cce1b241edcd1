/*
 * Static helpers and shared state for several parts of the game. On class load, the static block
 * fills DEFLATE decoding tables and builds the fixed literal/length and distance Huffman codes
 * through RecordCache.buildHuffman. Keyframe tracks are packed short arrays: searchIndex and
 * clampIndex locate keyframes, normalizeStore writes a row and readRow reads one, so all four must
 * agree on the same layout. Other helpers lay out toggle buttons and text views, build palette
 * images, read and write big-endian strings, query record stores and resources, and swap sound
 * clips. Several helpers reach the current scene through the shared app field.
 */
import java.io.InputStream;

import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public final class Compression {
  public static int[] scratchValues;

  public static boolean active;

  public static GameCanvas canvas;

  public static HttpTask workspace;

  /**
   * DEFLATE length table: entry i is the smallest match length for length symbol 257+i, and
   * lengthExtraBits holds how many extra bits are added to it, so symbol 265 (entry 8) covers
   * lengths 11 and 12.
   */
  public static int[] lengthBase = {3, 4, 5, 6, 7, 8, 9, 10, 11, 13, 15, 17, 19, 23, 27, 31, 35, 43, 51, 59, 67, 83, 99, 115, 131, 163, 195, 227, 258, 0, 0};

  public static int[] lengthExtraBits = {0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 2, 2, 2, 2, 3, 3, 3, 3, 4, 4, 4, 4, 5, 5, 5, 5, 0, 112, 112};

  /**
   * DEFLATE distance table: entry i is the smallest distance for distance code i, widened by
   * distExtraBits extra bits, so code 4 covers distances 5 and 6.
   */
  public static int[] distBase = {1, 2, 3, 4, 5, 7, 9, 13, 17, 25, 33, 49, 65, 97, 129, 193, 257, 385, 513, 769, 1025, 1537, 2049, 3073, 4097, 6145, 8193, 12289, 16385, 24577};

  public static int[] distExtraBits = {0, 0, 0, 0, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5, 6, 6, 7, 7, 8, 8, 9, 9, 10, 10, 11, 11, 12, 12, 13, 13};

  /**
   * Bit reversal of a 4-bit value, such as entry 1 giving 8 (0001 to 1000) and entry 3 giving 12
   * (0011 to 1100).
   */
  public static short[] reverseBits = {0, 8, 4, 12, 2, 10, 6, 14, 1, 9, 5, 13, 3, 11, 7, 15};

  /**
   * Repeat codes 16, 17 and 18 of the code-length alphabet: base 3 with 2 extra bits gives 3 to 6,
   * base 3 with 3 bits gives 3 to 10, and base 11 with 7 bits gives 11 to 138.
   */
  public static int[] repeatBase = {3, 3, 11};

  public static int[] repeatExtraBits = {2, 3, 7};

  /**
   * Order in which the code-length code lengths of a dynamic DEFLATE block are read.
   */
  public static int[] codeLengthOrder = {16, 17, 18, 0, 8, 7, 9, 6, 10, 5, 11, 4, 12, 3, 13, 2, 14, 1, 15};

  /**
   * The two ID bytes a gzip stream must begin with.
   */
  public static int[] gzipHeader = {31, 139};

  public static short[] fixedLitLenCodes;

  public static short[] fixedDistCodes;

  public static boolean repaintDue;

  public static shs11 midlet;

  public static short poolSize;

  public static boolean enabled;

  public static int workerCount;

  public static Thread[] workers;

  public static boolean[] workerDone;

  public static int[] workerStates;

  public static int[] workerCounts;

  public static ScreenState app;

  public static Object lock;

  public static GameScene mainScreen;

  public static Canvas2 overlay;

  public static shs11 activeMidlet;

  static {
    // quarter-wave sine table scaled to 1024; built but never stored
    int[] sineTable = {0, 18, 36, 54, 71, 89, 107, 125, 143, 160, 178, 195, 213, 230, 248, 265, 282, 299, 316, 333,
        350, 367, 384, 400, 416, 433, 449, 465, 481, 496, 512, 527, 543, 558, 573, 587, 602, 616, 630, 644,
        658, 672, 685, 698, 711, 724, 737, 749, 761, 773, 784, 796, 807, 818, 828, 839, 849, 859, 868, 878,
        887, 896, 904, 912, 920, 928, 935, 943, 949, 956, 962, 968, 974, 979, 984, 989, 994, 998, 1002, 1005,
        1008, 1011, 1014, 1016, 1018, 1020, 1022, 1023, 1023, 1024, 1024};
    scratchValues = new int[8];
    active = false;
    workspace = null;

    // fixed Huffman code lengths for literals/lengths
    byte[] litLenLengths = new byte[288];
    // Symbols 0 to 143 get 8 bits, 144 to 255 get 9, 256 to 279 get 7 and 280 to 287 get 8, which
    // are the DEFLATE fixed code lengths.
    int index = 0;
    while (index < 144) {
      litLenLengths[index++] = 8;
    }

    while (index < 256) {
      litLenLengths[index++] = 9;
    }

    while (index < 280) {
      litLenLengths[index++] = 7;
    }

    while (index < 288) {
      litLenLengths[index++] = 8;
    }

    fixedLitLenCodes = RecordCache.buildHuffman(litLenLengths, 288);

    // fixed Huffman code lengths for distances
    byte[] distLengths = new byte[32];
    // Each of the 32 fixed distance codes is 5 bits long.
    int distIndex = 0;
    while (distIndex < 32) {
      distLengths[distIndex++] = 5;
    }

    fixedDistCodes = RecordCache.buildHuffman(distLengths, 32);
    repaintDue = true;
    // Every argument is a constant 4, so poolSize is 4.
    poolSize = (short) Math.max(Math.max(Math.max(4, 4), 4), 1);
    enabled = true;
    workerCount = 0;
    // Four worker slots; workers, workerDone, workerStates and workerCounts are parallel arrays
    // that share one index per slot.
    workers = new Thread[4];
    workerDone = new boolean[4];
    workerStates = new int[4];
    workerCounts = new int[4];
    lock = new Object();
  }

  /**
   * Children 0 and 1 are the normal and pressed frames, and only the one matching state (0 or 1)
   * is shown. Child 2 is a scroller holding the label cell. The button is 30 pixels wider than the
   * visible label and 9 pixels taller, plus 3 added after positioning. Returns the bottom edge,
   * which includes those 3 pixels. For example, a 100-pixel label with maxWidth 120 is clipped to
   * a visible width of 90, giving a button 120 wide.
   */
  public static short layoutButton(ToggleButton button, short x, short y, short maxWidth, int align, int state) {
    Container normalBox = (Container) button.getChild(0);
    normalBox.setVisible(state == 0);
    Container pressedBox = (Container) button.getChild(1);
    pressedBox.setVisible(state == 1);
    ScrollEffect scroller = (ScrollEffect) button.getChild(2);
    Cell label = (Cell) scroller.getChild(0);
    TextMeasurer normalFont = RecordCache.getFont(0);
    TextMeasurer pressedFont = RecordCache.getFont(1);
    TextMeasurer font = state == 1 ? pressedFont : normalFont;
    // the label is as wide as the wider of both fonts
    int normalWidth = normalFont.measureWhole(label.getText());
    int textWidth = pressedFont.measureWhole(label.getText());
    if (normalWidth > textWidth) {
      textWidth = normalWidth;
    }

    short labelWidth = (short) textWidth;
    short visibleWidth = labelWidth;
    // Align 2 stretches the visible label to the full width allowed. The check below then caps any
    // alignment at that same width.
    if (align == 2) {
      visibleWidth = (short) (maxWidth - 30);
    }

    if (visibleWidth > maxWidth - 30) {
      visibleWidth = (short) (maxWidth - 30);
    }

    // Label height is metrics[1] minus metrics[2] of the active font.
    label.setSize(labelWidth, (short) (((LookupTable) font.fontMetrics).metrics[1] - ((LookupTable) font.fontMetrics).metrics[2]));
    scroller.setSize(visibleWidth, label.height);
    label.setFont(font);
    button.setSize((short) (visibleWidth + 30), (short) (9 + label.height));
    normalBox.setSize(button.width, button.height);
    pressedBox.setSize(button.width, button.height);
    label.setPosition((short) 0, (short) 0);
    scroller.setPosition((short) (0 + (normalBox.width - visibleWidth) / 2), (short) ((normalBox.height - label.height) / 2));
    // Align 0 centres the button within maxWidth starting at x. Any other align places it at x.
    if (align == 0) {
      button.setPosition((short) (x + (maxWidth - button.width) / 2), y);
    } else {
      button.setPosition(x, y);
    }

    button.setSize(button.width, (short) (button.height + 3));
    short bottom = (short) (y + button.height);
    // The border is built, and the scroller started, only the first time, while a frame has no
    // children yet. Later calls just resize.
    if (normalBox.getChildCount() == 0) {
      RecordCache.buildBorder(normalBox, RecordCache.loadBorderFrame(0), (short) 0, (short) 0, normalBox.width, normalBox.height);
      scroller.start(label, 50, 0);
    }

    if (pressedBox.getChildCount() == 0) {
      RecordCache.buildBorder(pressedBox, RecordCache.loadBorderFrame(1), (short) 0, (short) 0, pressedBox.width, pressedBox.height);
      scroller.start(label, 50, 0);
    }

    button.setVisible(true);
    return bottom;
  }

  /**
   * Natural height is line height times line count plus metrics[2]. If that overflows maxHeight
   * from top, the height is cut down to whole lines. For example, with line height 12, maxHeight
   * 100 and top 30, (100 - 30) / 12 = 5 lines gives 60. The result is also capped by the cell
   * height, and the width is always 196.
   */
  public static void fitTextView(Drag view, TextMeasurer font, Cell cell, ItemList list, int maxHeight, int top, int minRows) {
    int height = ((LookupTable) font.fontMetrics).metrics[1] * cell.lineCount + ((LookupTable) font.fontMetrics).metrics[2];
    if (top + height > maxHeight) {
      int fullHeight = ((LookupTable) font.fontMetrics).metrics[1] * cell.lineCount;
      int fitHeight;
      // With more list items than minRows, room is reserved for minRows item heights, using the
      // first item's height, instead of measuring from top.
      if (list.count > minRows) {
        fitHeight = (maxHeight - minRows * list.items[0].height) / ((LookupTable) font.fontMetrics).metrics[1] * ((LookupTable) font.fontMetrics).metrics[1];
      } else {
        fitHeight = (maxHeight - top) / ((LookupTable) font.fontMetrics).metrics[1] * ((LookupTable) font.fontMetrics).metrics[1];
      }

      if (fullHeight < fitHeight) {
        fitHeight = fullHeight;
      }

      height = fitHeight;
    }

    short cellHeight = cell.height;
    int viewHeight = height;
    if (cellHeight < height) {
      viewHeight = cellHeight;
    }

    view.setSize((short) 196, (short) viewHeight);
  }

  /**
   * Track layout: [0] keyframe count, [1] values per row, [2] bytes per value, [3] value shift,
   * [4] key shift, [6] loop key, [7] cached result or -1, then the keys from index 8 and the row
   * data from 8 + count. Stored keys are shifted right by [4], so each is shifted left by [4]
   * before comparing. Returns the index of the last keyframe whose key is at or below the given
   * key.
   */
  public static final int searchIndex(int key, short[] track) {
    // try the cached keyframe and its successor first
    if (track[7] != -1) {
      short cached = track[7];
      // The successor wraps to 0 after the last keyframe, and 0 means there is no upper bound to
      // check.
      short next = cached < track[0] - 1 ? (short) (cached + 1) : 0;
      if (track[cached + 8] << track[4] <= key && (next == 0 || track[next + 8] << track[4] > key)) {
        return cached;
      }

      short afterNext = next < track[0] - 1 ? (short) (next + 1) : 0;
      if (track[next + 8] << track[4] <= key && (afterNext == 0 || track[afterNext + 8] << track[4] > key)) {
        track[7] = next;
        return next;
      }
    }

    // Binary search between low and high. Moving up sets low to mid and advances by at least one.
    // An exact match returns at once. Moving down sets high to mid - 1.
    int mid = track[0] >> 1;
    int high = track[0] - 1;
    int low = 0;
    while (high != low) {
      int midKey = track[mid + 8] << track[4];
      if (midKey < key) {
        low = mid;
        int step = high - mid >> 1;
        if (step <= 0) {
          step = 1;
        }

        mid += step;
        continue;
      }

      if (midKey <= key) {
        track[7] = (short) mid;
        return mid;
      }

      high = mid - 1;
      mid = high - (high - low >> 1);
    }

    // When key lies before the first keyframe, the search is retried once at the loop key, which
    // is stored shifted like the keys. The check against key stops it from recursing on the same
    // key forever.
    if (low == 0 && track[8] << track[4] > key) {
      track[7] = -1;
      int result;
      if (track[6] != 0 && track[6] << track[4] != key) {
        result = searchIndex(track[6] << track[4], track);
      } else {
        result = -1;
      }

      return result;
    }

    track[7] = (short) low;
    return low;
  }

  /**
   * Stores the key and the values of keyframe index. First it finds the key shift needed to fit
   * the key into a signed short: 100000 halves twice to 25000, so the shift is 2. Values are
   * shifted in place in the caller's array by -track[3] before they are packed.
   */
  public static final void normalizeStore(int index, int key, int[] values, short[] track) {
    short shift = 0;
    for (int scaled = key; scaled < -32768 || scaled >= 32768; scaled >>= 1) {
      shift++;
    }

    // rescale all stored keys when the new key does not fit the current shift
    if (shift > track[4]) {
      // Existing keys and the loop key are shifted by only the difference, so all keys keep one
      // common scale.
      for (int n = 0; n < track[0]; n++) {
        int slot = n + 8;
        short rescaled = (short) (track[slot] >> shift - track[4]);
        track[slot] = rescaled;
      }

      track[6] >>= shift - track[4];
      track[4] = shift;
    }

    track[index + 8] = (short) (key >> track[4]);
    for (int n = 0; n < track[1]; n++) {
      values[n] >>= -track[3];
    }

    int dataStart = 8 + track[0];
    short bytesPerValue = track[2];
    // For 2-byte values, pos becomes a short index; index 3 with 2 values per row and dataStart 18
    // gives 12 / 2 + 18 = 24. For 1-byte values, pos stays a byte offset, and two bytes share one
    // short.
    int pos = index * (bytesPerValue * track[1]);
    if (bytesPerValue > 1) {
      pos = (pos >> 1) + dataStart;
    }

    for (int n = 0; n < track[1]; n++) {
      int value = values[n];
      if (bytesPerValue == 2) {
        track[pos] = (short) value;
      } else {
        int slot = dataStart + (pos >> 1);
        // An even byte offset goes in the high byte and an odd one in the low byte, and the mask
        // keeps the other byte of the short. readRow uses the same rule.
        short packed = (short) (track[slot] & 255 << ((pos & 1) << 3) | (value & 0xff) << ((~pos & 1) << 3));
        track[slot] = packed;
      }

      pos++;
    }
  }

  /**
   * The palette is packed RGB triplets. The first entry equal to transparentColor becomes the
   * transparent index, and pixels of that index become 0 (fully transparent). The rest are opaque
   * ARGB. Alpha is enabled only when such an entry was found. Pixels must hold at least width
   * times height indices.
   */
  public static Sprite createPaletteImage(byte[] pixels, byte[] palette, int width, int height, short[] transparentColor) {
    ImageBox box = new ImageBox();
    short imageWidth = (short) width;
    short imageHeight = (short) height;
    int found = -1;
    int colorCount = palette.length / 3;
    for (int n = 0; n < colorCount; n++) {
      if ((palette[n * 3] & 0xff) == transparentColor[0] && (palette[n * 3 + 1] & 0xff) == transparentColor[1] && (palette[n * 3 + 2] & 0xff) == transparentColor[2]) {
        found = n;
        break;
      }
    }

    int transparentIndex = found;
    boolean hasAlpha = found != -1;
    int pixelCount = imageWidth * imageHeight;
    int[] argb = new int[pixelCount];
    int n = pixelCount;
    while (--n >= 0) {
      int colorIndex = pixels[n] & 0xff;
      if (colorIndex == transparentIndex) {
        argb[n] = 0;
        continue;
      }

      int offset = colorIndex * 3;
      argb[n] = 0xff000000 | ((palette[offset] & 0xff) << 16 | (palette[offset + 1] & 0xff) << 8 | palette[offset + 2] & 0xff);
    }

    box.image = Image.createRGBImage(argb, imageWidth, imageHeight, hasAlpha);
    box.width = imageWidth;
    box.height = imageHeight;
    return box;
  }

  /**
   * Matching ignores case because a copy of text and the query itself are both upper-cased. The
   * query is changed in place, so with useQuery the inserted text is upper case. Otherwise the
   * original-case text at the match is used. The matched span is then overwritten with the opening
   * tag, the text and the closing tag.
   */
  public static void appendTag(CString text, CString query, int from, boolean useQuery) {
    CString openTag = new CString('\0');
    CString closeTag = new CString('\0');
    openTag.append(new CString("<"));
    openTag.appendBytes(new CString("1").data);
    openTag.appendBytes(new CString(">").data);
    closeTag.append(RecordCache.fromString("</>"));
    CString upper = new CString(text);
    upper.toUpperCase();
    query.toUpperCase();
    int start = upper.indexOfFrom(query, from);
    int length = RecordCache.stringLength(query.data);
    if (useQuery) {
      openTag.appendBytes(query.data);
    } else {
      openTag.appendBytes(text.substring(start, length).data);
    }

    openTag.appendBytes(closeTag.data);
    text.overwrite(start, openTag, length);
  }

  /**
   * Only buttons that RecordCache recognises as built are handled. A pressed button gets state 1
   * and starts its scroller if it is idle; an unpressed one has its caption rewound. Action 12
   * centres the button. Action 1 keeps the button's own width and x. Other actions use the
   * parent's width and x = 0. Child 3 is hidden after every layout.
   */
  public static void handleAction(int action, ToggleButton button) {
    if (RecordCache.isBuiltButton(button)) {
      int state = 0;
      if (button.pressed) {
        state = 1;
        ScrollEffect scroller = (ScrollEffect) button.getChild(2);
        if (!scroller.isRunning()) {
          scroller.onTrigger();
        }
      } else {
        RecordCache.rewindCaption(button);
      }

      int align;
      if (action == 12) {
        align = 0;
      } else {
        align = 1;
      }

      Drag anchor = button.parent;
      short width;
      if (action == 1) {
        width = button.width;
      } else {
        width = anchor.width;
      }

      short left;
      if (action == 1) {
        left = button.x;
      } else {
        left = 0;
      }

      layoutButton(button, left, button.y, width, align, state);
      button.getChild(3).setVisible(false);
    }
  }

  /**
   * Required size is the larger of the current array length and count * 3. A grown array is larger
   * by at least buffer.growth, and the first size entries are copied over. For example, with a
   * null array, count 4 and growth 16, the required size is 12, 16 ints are allocated, and size
   * becomes 12.
   */
  public static void ensureCapacity(Buffer buffer, int count) {
    int current = buffer.data == null ? 0 : buffer.data.length;
    int required = count * 3;
    if (current > required) {
      required = current;
    }

    int newSize = required;
    int length = buffer.data == null ? 0 : buffer.data.length;
    if (length < required) {
      if (required - length < buffer.growth) {
        required = length + buffer.growth;
      }

      int[] grown = new int[required];
      for (int n = 0; n < buffer.size; n++) {
        grown[n] = buffer.data[n];
      }

      buffer.data = grown;
    }

    buffer.size = newSize;
  }

  /**
   * Holds the sync lock for the whole swap. A playing channel is stopped unless the game scene is
   * active, and any player held by the old data is released before the new clip is attached.
   */
  public static final void assignClip(DataHolder clip, SoundPlayer channel) {
    // A channel that is not idle is stopped only when its playing flag is set and the scene is
    // inactive; an idle one is stopped directly.
    RecordCache.enterLock();
    if (channel.data != null) {
      if (!channel.isIdle()) {
        RecordCache.enterLock();
        boolean playing = channel.playing;
        RecordCache.exitLock();
        if (playing && !app.canvasState.active) {
          channel.stop();
        }
      } else {
        channel.stop();
      }

      if (channel.data.player != null) {
        channel.data.release();
      }
    }

    channel.clip = clip;
    // Playback restarts from position 0, the new data is opened only if it has no player yet, and
    // the channel's volume is applied again.
    channel.position = 0;
    if (channel.clip != null) {
      SoundPlayer2 data = clip.sound;
      channel.data = data;
      if (data.player == null) {
        data.open();
      }

      channel.applyVolume(channel.volume);
    } else {
      channel.data = null;
    }

    RecordCache.exitLock();
  }

  /**
   * Resets time, marks the list finished and rebuilds its children from entries in order, skipping
   * null entries. A null list is ignored.
   */
  public static void refreshList(List list) {
    if (list != null) {
      list.time = 0;
      list.finished = true;
      list.removeAll();
      int size = list.entries.size();
      for (int n = 0; n < size; n++) {
        Listener item = (Listener) list.entries.elementAt(n);
        if (item != null) {
          list.add(item);
        }
      }
    }
  }

  public static final void readRow(int index, int[] out, int offset, short[] track) {
    short count = track[0];
    short bytesPerValue = track[2];
    short channels = track[1];
    int dataStart = 8 + count;
    // The index goes through clampIndex, so rows past either end wrap on looping tracks or stick
    // to the ends on others.
    int pos = clampIndex(index, track) * bytesPerValue * channels;
    if (bytesPerValue > 1) {
      pos = (pos >> 1) + dataStart;
    }

    for (int n = 0; n < channels; n++) {
      short value;
      if (bytesPerValue == 2) {
        value = track[pos];
      } else {
        // The byte cast sign-extends single-byte values, giving a range of -128 to 127.
        value = (byte) (track[dataStart + (pos >> 1)] >> ((~pos & 1) << 3));
      }

      pos++;
      out[n + offset] = value;
    }
  }

  public static boolean resourceExists(CString name) {
    // Looks for the resource "/" + name + "_0" on the classpath, and closes the stream if one
    // opened.
    CString path = new CString("/").concat(name).concat(RecordCache.fromString("_0"));
    String fileName = RecordCache.toJavaString(path, 0, RecordCache.stringLength(path.data));
    InputStream stream;
    boolean exists;
    if ((stream = System.out.getClass().getResourceAsStream(fileName)) == null) {
      exists = false;
    } else {
      exists = true;
      try {
        stream.close();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    return exists;
  }

  /**
   * Types 0 to 3 select table entries 15 to 18, and any other type falls back to 15. The handle is
   * released once the value has been read.
   */
  public static TextMeasurer loadItemAt(int type) {
    AssetHandle handle = getPanel().load(1212453, (short) 11, 0);
    ObjectReader table = handle.asset;
    int entry = 15;
    switch (type) {
      case 0:
        entry = 15;
        break;
      case 1:
        entry = 16;
        break;
      case 2:
        entry = 17;
        break;
      case 3:
        entry = 18;
        break;
      default:
        break;
    }

    TextMeasurer result = (TextMeasurer) table.nextValue(entry);
    RecordCache.releaseHolder(handle);
    return result;
  }

  /**
   * Big-endian: the high byte is written first, the same order readShort reads.
   */
  public static final void writeShort(short value, IntHolder channel) {
    channel.byteBuffer[0] = (byte) (value >> 8);
    channel.write(channel.byteBuffer, 1);
    channel.byteBuffer[0] = (byte) value;
    channel.write(channel.byteBuffer, 1);
  }

  /**
   * Maps types 18 to 26 onto slots 0 to 8 (type minus 18). Anything else gives -1.
   */
  public static short mapSlot(int type) {
    int slot;
    switch (type) {
      case 18:
        slot = 0;
        break;
      case 19:
        slot = 1;
        break;
      case 20:
        slot = 2;
        break;
      case 21:
        slot = 3;
        break;
      case 22:
        slot = 4;
        break;
      case 23:
        slot = 5;
        break;
      case 24:
        slot = 6;
        break;
      case 25:
        slot = 7;
        break;
      case 26:
        slot = 8;
        break;
      default:
        slot = -1;
        break;
    }

    return (short) slot;
  }

  /**
   * With count 5, index -1 becomes 4 on a looping track (track[6] set) and 0 otherwise. Index 5
   * becomes 0 when looping and 4 otherwise. Indices in range pass through unchanged.
   */
  public static final int clampIndex(int index, short[] track) {
    int count = track[0];
    // looping tracks wrap around, others stick to the ends
    if (index < 0) {
      if (track[6] != 0) {
        count--;
      } else {
        count = 0;
      }

      index = count;
    } else if (index >= count) {
      if (track[6] != 0) {
        count = 0;
      } else {
        count--;
      }

      index = count;
    }

    return index;
  }

  /**
   * Returns the size of the record with the highest ID issued so far. The store is opened with
   * create set to true, and any failure, such as no such record, leaves the size at 0.
   */
  public static int recordSize(CString name) {
    int size = 0;
    RecordStore store = null;
    try {
      size = (store = RecordStore.openRecordStore(RecordCache.toJavaString(name, 0, RecordCache.stringLength(name.data)), true))
          .getRecordSize(store.getNextRecordID() - 1);
    } catch (Exception e) {
      // a missing store or record counts as size 0
    }

    // The close is in a separate try so it still runs after a failed size lookup.
    try {
      if (store != null) {
        store.closeRecordStore();
      }
    } catch (Exception e) {
    }

    return size;
  }

  /**
   * Detaches the container, then each row from last to first: the row's sprite loses its buffer
   * and its frame is set again before the sprite and the row are detached.
   */
  public static void clearItems(Container container) {
    container.setParent(null);
    for (int n = container.getChildCount() - 1; n >= 0; n--) {
      ToggleButton row = (ToggleButton) container.getChild(n);
      FrameSprite sprite = (FrameSprite) row.getChild(0);
      sprite.buffer = null;
      sprite.setFrame(sprite.frameIndex);
      sprite.setParent(null);
      row.setParent(null);
    }
  }

  /**
   * Reads a big-endian 2-byte length, then that many bytes, and appends a 0 terminator before
   * decoding.
   */
  public static final CString readString(IntHolder channel) {
    short length = readShort(channel);
    byte[] bytes = new byte[length + 1];
    channel.read(bytes, length);
    bytes[length] = 0;
    CString text = new CString(RecordCache.decodeBytes(bytes));
    return new CString(text);
  }

  /**
   * An unsaved scene first sends event -115 to its owner, if any, and is then marked dirty so this
   * happens only once. The midlet is then marked finished, the main screen is told, sound is
   * released and the midlet is destroyed.
   */
  public static void exitApp() {
    GameScene state = app.canvasState;
    if (!state.dirty) {
      Drag focus = state.owner;
      if (focus != null) {
        focus.dispatchEvent(focus, -115, -1);
      }

      state.dirty = true;
    }

    shs11 current = activeMidlet;
    current.finished = true;
    mainScreen.onExit();
    RecordCache.getSoundPlayer().release();
    System.gc();
    ((MIDlet) current).notifyDestroyed();
  }

  public static boolean containsList(List list) {
    return list != null && app.canvasState.queue.contains(list);
  }

  /**
   * Types 0 to 5 each have a fixed value, and any other type gives 0.
   */
  public static int jobDuration(byte type) {
    int width = 0;
    switch (type) {
      case 0:
        width = 273;
        break;
      case 1:
        width = 228;
        break;
      case 2:
        width = 230;
        break;
      case 3:
        width = 273;
        break;
      case 4:
        width = 230;
        break;
      case 5:
        width = 273;
        break;
      default:
        break;
    }

    return width;
  }

  public static final short readShort(IntHolder channel) {
    byte[] bytes = new byte[2];
    channel.read(bytes, 2);
    return (short) ((bytes[0] & 0xff) << 8 | bytes[1] & 0xff);
  }

  public static void clearAll(ItemList list) {
    for (int n = list.count - 1; n >= 0; n--) {
      RecordCache.removeAt(list, n);
    }
  }

  /**
   * For a non-negative random number, taking it modulo max + 1 gives 0 to max inclusive, so max 5
   * uses % 6.
   */
  public static short randomShort(short max) {
    if (max == 0) {
      return 0;
    }

    return (short) (0 + RecordCache.nextRandom(true) % (max + 1));
  }

  public static int randomInt(int max) {
    if (max == 0) {
      return 0;
    }

    return 0 + RecordCache.nextRandom(false) % (max + 1);
  }

  public static boolean isMirroredY(int flags) {
    // Bits 16 to 18 hold a mode, and only the values 0x10000 and 0x30000 count as mirrored.
    int mode = flags & 0x70000;
    return mode == 196608 || mode == 65536;
  }

  /**
   * A single shared HttpTask is created on first use, and changeState(false) is applied to it on
   * every call.
   */
  public static HttpTask getWorkspace() {
    if (workspace == null) {
      workspace = new HttpTask();
    }

    workspace.changeState(false);
    return workspace;
  }

  /**
   * Directions pair up symmetrically: 0 and 7 give 4, 1 and 6 give 3, 2 and 5 give 2, 3 and 4 give
   * 1. -1 and any other value give 0.
   */
  public static int mapDirection(int direction) {
    switch (direction) {
      case -1:
        return 0;
      case 0:
      case 7:
        return 4;
      case 1:
      case 6:
        return 3;
      case 2:
      case 5:
        return 2;
      case 3:
      case 4:
        return 1;
      default:
        return 0;
    }
  }

  public static boolean isReady(AssetHandle handle) {
    return handle != null && handle.isLoaded();
  }

  public static SpriteCache getPanel() {
    // Both getters cast the current canvas state to GameScreen2.
    return ((GameScreen2) app.canvasState).assets;
  }

  public static SoundPlayer3 getSoundPlayer() {
    return ((GameScreen2) app.canvasState).sound;
  }
}
