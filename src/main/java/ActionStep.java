/**
 * Runs a three-step action: isFinished performs the step for the current mode (0, 1 or 2), and
 * getCode reports that mode as code 1, 2 or 3, or -1 for any other mode.
 */
public final class ActionStep extends Codec {
   public final byte getMode() {
      return 0;
   }

   public final boolean isActive() {
      return this.mode == 3;
   }

   public final boolean isDone() {
      return false;
   }

   /**
    * Mode 0 highlights the input lock and runs op 2 on the stage view. Mode 1 runs op 3 only once
    * the current script is ready, and otherwise returns false. Mode 2 always returns true, and
    * clears the highlight when the scene is not the start scene.
    */
   public final boolean isFinished() {
      boolean result = false;
      GameSession session;
      switch(this.mode) {
      case 0:
         RecordCache.getInputLock().setHighlighted(true);
         session = RecordCache.getStageView();
         result = session.executeOp((byte) 2, -1);
         break;
      case 1:
         if(RecordCache.getStageView().currentScript.isReady()) {
            session = RecordCache.getStageView();
            result = session.executeOp((byte) 3, -1);
         }
         break;
      case 2:
         session = RecordCache.getStageView();
         int atStart;
         // The two flags just invert each other, so the highlight is cleared only when sceneId
         // differs from startSceneId.
         if(session.sceneId == session.startSceneId) {
            atStart = 1;
         } else {
            atStart = 0;
         }

         boolean moved;
         if(atStart != 0) {
            moved = false;
         } else {
            moved = true;
         }

         if(moved) {
            RecordCache.getInputLock().setHighlighted(false);
         }

         result = true;
      default:
         return result;
      }

      return result;
   }

   public final byte getCode() {
      int code = -1;
      switch(this.mode) {
      case 0:
         code = 1;
         break;
      case 1:
         code = 2;
         break;
      case 2:
         code = 3;
      }

      return (byte)code;
   }
}
