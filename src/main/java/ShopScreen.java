/**
 * Runs a mode-1 script step that ends input-driven commands through complete, runs a
 * save-and-message step in mode 4, and expands string arguments with replacement pairs from the
 * stage view's map. handleInput and handleByte always report the key as consumed; whether the
 * command completes depends on the command, the status and the key.
 */
public final class ShopScreen extends ScriptExecutor {
   public final byte getMode() {
      return 1;
   }

   public final boolean handleInput(byte key, int value) {
      int hasStatus;
      // Commands 22, 25–28 and 31 complete with the given value only while status is -1, and 23,
      // 24, 32–35, 38 and 47 complete with -1 while status is -1. Commands 29, 36, 49 and 50 need
      // key 5, and 46 takes key 5 or 3. Any other command, status or key only consumes the input.
      switch(this.command) {
      case 22:
      case 25:
      case 26:
      case 27:
      case 28:
      case 31:
         if(this.status != -1) {
            hasStatus = 1;
         } else {
            hasStatus = 0;
         }

         if(hasStatus == 0) {
            break;
         }

         return true;
      case 23:
      case 24:
      case 32:
      case 33:
      case 34:
      case 35:
      case 38:
      case 47:
         if(this.status != -1) {
            hasStatus = 1;
         } else {
            hasStatus = 0;
         }

         if(hasStatus == 0) {
            this.complete((short)-1);
         }

         return true;
      case 29:
      case 36:
      case 49:
      case 50:
         if(key == 5) {
            break;
         }

         return true;
      case 46:
         if(key != 5 && key != 3) {
            return true;
         }
         break;
      default:
         return true;
      }

      this.complete((short)value);
      return true;
   }

   public final boolean isFinished() {
      switch(this.mode) {
      case 4:
         // Mode 4 writes record 3, pushes 1 onto record set 0, and shows value 0 of record 1179684
         // through the battle menu. It then sets status 5 and clears the input highlight; the
         // handle is released after the message is shown.
         SaveManager session = ((GameScreen2)Compression.app.canvasState).party;
         session.writeRecord(3);
         session.recordSets[0].push(1);
         AssetHandle buffer = Compression.getPanel().load(1179684, (short)11, 0);
         CString msg = (CString)buffer.asset.nextValue(0);
         RecordCache.getStageView().battle.showMenu(msg);
         this.status = 5;
         RecordCache.releaseHolder(buffer);
         RecordCache.getInputLock().setHighlighted(false);
         return true;
      default:
         return super.isFinished();
      }
   }

   public final CString getStringArg(int index) {
      GameSession session = RecordCache.getStageView();
      CString str = this.readStringArg(index);
      RecordCache map = session.map;
      short keyCount;
      // A null string, or a count of 0 or less at key 100, skips replacement. Pairs are applied in
      // key order, so a later name can match text that an earlier value put in.
      if(str != null && (keyCount = map.getShort((short) 0, (short) 100)) > 0) {
         // Replacement pairs are stored from key 100 on: name at even keys, value at the next one
         for(int i = 0; i < keyCount; ++i) {
            short nameKey = (short)(100 + (i << 1));
            short valueKey = (short)(nameKey + 1);
            CString name = map.getObject((short) 0, nameKey);
            CString value = map.getObject((short) 0, valueKey);
            if(name != null) {
               str.replaceAll(name, value);
            }
         }
      }

      return RecordCache.stripBackticks(str);
   }

   public final boolean handleByte(byte key) {
      // A bare key passes -1 as the value, so commands that complete with the value get -1.
      return this.handleInput(key, -1);
   }
}
