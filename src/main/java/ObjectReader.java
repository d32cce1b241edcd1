/**
 * Loads one packed record from a level stream into an array of values, on demand. resolve walks a
 * state machine (1 seek and check for parents, 2 load parent records, 3 read counts, 4 read
 * values, 6 complete), and returns early when the level has no decoder. nextValue calls resolve
 * whenever the record is not complete. Each value comes from readObject, which builds a new object
 * by type tag, returns null, or follows a back-reference into the parents' values or into objects
 * this record has already built. Classes with load or setContext methods read their own fields
 * from this reader while it resolves.
 */
public final class ObjectReader {
   public LevelLoader context;
   public PackedStream reader;
   public short tag;
   public int parentCount;
   /**
    * Parent records whose values back-references may reach; they are loaded before this record's
    * values.
    */
   public ObjectReader[] parents;
   /**
    * Number of top-level values; back-reference indices are offset by it when this reader acts as
    * a parent.
    */
   private int valueCount;
   public byte state = 0;
   public Object[] values;
   /**
    * Every object built during resolve, in order of creation, so back-references can reach it; it
    * is freed once the values are complete.
    */
   private Object[] pending;
   /**
    * Values read so far; the state-4 loop starts from here.
    */
   private int loadedCount;
   private int slotCount;
   private int pendingCount;
   /**
    * Position for nextValue(-1) reads; reset to 0 when loading completes.
    */
   public int nextIndex;

   public final boolean isComplete() {
      return this.state == 6;
   }

   /**
    * Any state other than 0 and 6 counts as running.
    */
   public final boolean isRunning() {
      return this.state != 6 && this.state != 0;
   }

   public final Object nextValue(int index) {
      // A record read before the frame loop resolved it is loaded on the spot.
      if(this.state != 6) {
         this.resolve();
      }
      // Index -1 reads values in order: after loading, two calls return values[0] then values[1].
      if(index == -1) {
         index = this.nextIndex++;
      }

      return this.values[index];
   }

   public final Object readObject(byte format, boolean inline) {
      short code = this.readCompactShort();
      Object result;
      // With inline true the type byte comes from the stream; otherwise format gives the type.
      if(code == 0) {
         byte type = format;
         if(inline) {
            type = this.reader.readByte();
         }

         // The slot is taken before the fields are read, so objects made while reading them get
         // later slots; the finished object is stored in its slot only at the end.
         int pos = this.slotCount++;
         Object[] target = this.pending;
         switch(type) {
         case 1:
            result = new Boolean(this.reader.readByte() != 0);
            break;
         case 2:
            result = new Byte(this.reader.readByte());
            break;
         case 3:
            result = new Short(this.readCompactShort());
            break;
         case 5:
            result = new Integer(this.reader.readInt());
            break;
         case 33:
            // The byte length is three per counted entry plus four, so a count of 10 reads 34
            // bytes.
            int dataLength = this.readCompactShort() * 3 + 4;
            byte[] bytes;
            this.reader.readFully(bytes = new byte[dataLength], 0, dataLength);
            result = bytes;
            break;
         case 35:
            result = new CString('\0');
            CString text = (CString) result;
            int length = this.readCompactShort();
            text.data = null;
            this.reader.readFully(bytes = new byte[length], 0, length);
            text.data = bytes;
            break;
         case 36:
            result = new TextMeasurer();
            TextMeasurer measurer;
            (measurer = (TextMeasurer) result).fontMetrics = (ValueEvaluator) this.readObject((byte) 112, true);
            measurer.glyphSet = (SpriteFrame) this.readObject((byte) 37, true);
            if(measurer.fontMetrics instanceof LookupTable) {
               measurer.glyphSet.coords = ((LookupTable) measurer.fontMetrics).extras;
               short[] ctable = measurer.glyphSet.coords;
               // Glyph coords hold eight shorts per glyph, and the low byte of the eighth short is
               // the glyph's character code.
               int count = measurer.glyphSet.coords.length >> 3;
               LookupTable lookup;
               // A zero range in header[1] means the code table is unfilled, since a new short
               // array is all zero, so it is built once. Example: glyph codes 65, 66 and 68 give
               // header[0] = 65, header[1] = 4 and header[2..5] = 0, 1, -1, 2, with -1 for codes
               // that have no glyph.
               if((lookup = (LookupTable) measurer.fontMetrics).header[1] == 0) {
                  int minCode = ctable[7] & 255;
                  int maxCode = ctable[(count - 1 << 3) + 7] & 255;
                  short[] codeTable = lookup.header;

                  int index;
                  for(index = minCode; index <= maxCode; ++index) {
                     codeTable[index + 2 - minCode] = -1;
                  }

                  for(index = 0; index < count; ++index) {
                     codeTable[2 + (ctable[(index << 3) + 7] & 255) - minCode] = (short)index;
                  }

                  codeTable[0] = (short)minCode;
                  codeTable[1] = (short)(maxCode - minCode + 1);
               }
            }

            measurer.prefixPart = (Drag) this.readObject((byte) 67, true);
            measurer.suffixPart = (Drag) this.readObject((byte) 67, true);
            // The two position bytes follow only when the part is present; the trailing part below
            // works the same way.
            if(measurer.suffixPart != null) {
               measurer.suffixTop = this.reader.readByte();
               measurer.suffixHeight = this.reader.readByte();
            }

            measurer.trailingPart = (Drag) this.readObject((byte) 67, true);
            if(measurer.trailingPart != null) {
               measurer.trailingTop = this.reader.readByte();
               measurer.trailingHeight = this.reader.readByte();
            }
            break;
         case 37:
            result = new SpriteFrame();
            SpriteFrame frame = (SpriteFrame) result;
            frame.coords = (short[]) this.readObject((byte) 52, false);
            frame.sprite = (Sprite) this.readObject((byte) 21, true);
            break;
         case 43:
            result = new ResourceLoader();
            ((ResourceLoader) result).setContext(this);
            break;
         case 51:
            LookupTable table;
            (table = (LookupTable)(result = new LookupTable())).extras = (short[]) this.readObject((byte) 52, false);
            table.header = new short[this.reader.readInt()];
            byte[] metrics;
            this.reader.readFully(metrics = new byte[17], 0, 17);
            table.metrics = metrics;
            // Kerning entries follow only when the first metrics byte exceeds 3; each one is read
            // with the fixed type 111.
            if(table.metrics[0] > 3) {
               table.count = this.readCompactShort();
               if(table.count > 0) {
                  table.entries = new int[table.count][];
               }

               for(int entry = 0; entry < table.count; ++entry) {
                  table.entries[entry] = (int[]) this.readObject((byte) 111, false);
               }
            }
            break;
         case 52:
            int total;
            // Eight shorts per counted entry, so a count of 3 reads 24.
            short[] packed = new short[total = this.readCompactShort() << 3];

            for(int index = 0; index < total; ++index) {
               packed[index] = this.readCompactShort();
            }

            result = packed;
            break;
         case 53:
            result = new SpriteItem();
            ((SpriteItem) result).load(this);
            break;
         case 68:
            result = new Container();
            ((Container) result).load(this);
            break;
         case 71:
            result = new Cell();
            ((Cell) result).load(this);
            break;
         case 76:
            result = new Background();
            ((Background) result).load(this);
            break;
         case 83:
            result = new DataHolder();
            DataHolder holder = (DataHolder) result;
            String mimeType;
            // Codes 2, 9, 11, 12 and any unknown code get the type Undefined.
            switch(this.reader.readInt()) {
            case 0:
               mimeType = "audio/x-wav";
               break;
            case 1:
               mimeType = "audio/midi";
               break;
            case 2:
               mimeType = "Undefined";
               break;
            case 3:
               mimeType = "audio/vnd.qcelp";
               break;
            case 4:
               mimeType = "audio/aac";
               break;
            case 5:
               mimeType = "audio/x-tone-seq";
               break;
            case 6:
               mimeType = "application/x-smaf";
               break;
            case 7:
               mimeType = "text/x-imelody";
               break;
            case 8:
               mimeType = "audio/mpeg";
               break;
            case 9:
               mimeType = "Undefined";
               break;
            case 10:
               mimeType = "audio/amr";
               break;
            case 11:
               mimeType = "Undefined";
               break;
            case 12:
               mimeType = "Undefined";
               break;
            default:
               mimeType = "Undefined";
            }

            holder.sound = new SoundPlayer2();
            holder.sound.mimeType = mimeType;
            SoundPlayer2 player = holder.sound;
            // The media follows as an int length and then the raw bytes.
            int mediaLength = this.reader.readInt();
            byte[] media;
            this.reader.readFully(media = new byte[mediaLength], 0, mediaLength);
            player.mediaData = media;
            break;
         case 85:
            result = new List();
            ((List) result).load(this);
            break;
         case 88:
            result = new Interpolator();
            ((Interpolator) result).load(this);
            break;
         case 111:
            // A kerning pair: the key (left << 16) | right, then the advance change.
            result = new int[]{this.reader.readInt(), this.readCompactShort()};
            break;
         case 89:
            short size;
            short[] list = new short[size = this.readCompactShort()];

            for(int index = 0; index < size; ++index) {
               list[index] = this.readCompactShort();
            }

            result = list;
            break;
         case 90:
            result = new FrameSprite();
            ((FrameSprite) result).load(this);
            break;
         case 91:
            result = new ImageBox();
            ((ImageBox) result).setContext(this);
            break;
         case 96:
            result = new ItemList();
            ((ItemList) result).load(this);
            break;
         case 97:
            result = new ToggleButton();
            ((ToggleButton) result).load(this);
            break;
         default:
            // An unknown type yields null, which still fills the reserved slot.
            result = null;
         }

         target[pos] = result;
         return result;
      }

      if(code == 1) {
         result = null;
         return result;
      } else {
         // Indices run through the parents' values first, then this reader's pending slots
         short index = (short)(code - 2);
         int pCount = this.parentCount;

         // Example: with parents holding 3 and 4 values, code 9 gives index 7, then 4 after the
         // first parent and 0 after the second, so pending[0] is returned. Null parents are
         // skipped.
         for(int i = 0; i < pCount; ++i) {
            ObjectReader parent;
            if((parent = this.parents[i]) != null) {
               if(index < parent.valueCount) {
                  return parent.values[index];
               }

               index = (short)((index - parent.valueCount));
            }
         }

         // An index past every slot yields null.
         if(index < this.pendingCount) {
            return this.pending[index];
         } else {
            result = null;
            return result;
         }
      }
   }

   public final short readCompactShort() {
      // The low bit of each byte says another byte follows, and the other bits carry the value: 7
      // bits from each of the first two bytes and the rest from the third. Example: bytes 0x0B,
      // 0x04 give 5, then 256 | 5 = 261. A single byte is sign-extended, so 0xFE reads as -1.
      byte v = this.reader.readByte();
      int result = v >> 1;
      if((v & 1) != 0) {
         v = this.reader.readByte();
         result = v << 6 & -128 | result & 127;
         if((v & 1) != 0) {
            v = this.reader.readByte();
            result = v << 13 & -16384 | result & 16383;
         }
      }

      return (short)result;
   }

   /**
    * Can resume from state 1, 2, 3 or 4; the stream is positioned in state 1 and again once the
    * parents of state 2 are loaded.
    */
   public final void resolve() {
      LevelLoader ctx;
      (ctx = this.context).load();
      // A missing package leaves the record unloaded (state 1) and out of the load queue, so the
      // records queued after it still load.
      if(ctx.decoder == null) {
         Compression.app.pending.removeElement(this);
         return;
      }
      int count = 0;
      PackedStream reader = ctx.decoder;
      if(this.state == 1) {
         reader.seekTo(ctx.offsets[this.tag]);
      }

      this.reader = reader;
      if(this.state == 1) {
         // A nonzero first byte means a dependency list follows.
         this.state = (byte)((this.reader.readByte() != 0)?2:3);
      }

      if(this.state == 2) {
         // The dependency list names the parent records, key k meaning record id (k << 15) | k.
         // They are taken from the asset manager and loaded first, since back-references reach
         // into their values; state 3 then reads the list again and drops it.
         if(this.parents == null) {
            this.parentCount = this.reader.readInt();
            this.parents = new ObjectReader[this.parentCount];

            for(int i = 0; i < this.parentCount; ++i) {
               short key = this.readCompactShort();
               this.parents[i] = Compression.getPanel().load(key << 15 | key, (short)11, 0).asset;
            }
         }

         for(int i = 0; i < this.parentCount; ++i) {
            if(!this.parents[i].isComplete()) {
               this.parents[i].resolve();
            }
         }

         reader.seekTo(ctx.offsets[this.tag] + 1);
         this.state = 3;
      }

      if(this.state == 3) {
         // The dependency keys are skipped here whether or not state 2 read them.
         for(int skipCount = this.reader.readInt(); count < skipCount; ++count) {
            this.readCompactShort();
         }

         // Two counts follow: the top-level values, then the pending slots for every object the
         // record builds.
         count = this.valueCount = this.reader.readInt();
         this.values = new Object[this.valueCount];
         this.pendingCount = this.reader.readInt();
         this.pending = new Object[this.pendingCount];
         this.slotCount = 0;
         this.loadedCount = 0;
         this.state = 4;
      }

      if(this.state == 4) {
         // Loading resumes from loadedCount rather than from 0.
         while(this.loadedCount < this.valueCount) {
            this.values[this.loadedCount] = this.readObject((byte) 0, true);
            ++this.loadedCount;
         }

         this.nextIndex = 0;
         // pending is dropped at completion; readers that name this one as a parent reach only its
         // values.
         this.pending = null;
         this.state = 6;
      }

      this.reader = null;
      // A full collection runs after each resolve that gets past the decoder check, when
      // Compression.enabled is set.
      if(Compression.enabled) {
         Runtime.getRuntime().gc();
      }

   }
}
