/**
 * Runs a confirm form of type 24 built from record 425997. The back key (-74) is stored as
 * focusIndex and starts the closing phase; any other key goes to FormScreen's checkPermission.
 */
public final class ConfirmScreen extends FormScreen {
   public int backKey = -74;

   public ConfirmScreen() {
      super(425997);
      this.schedule(425997, 0, 0);
   }

   public final int getTypeId() {
      return 24;
   }

   public final boolean checkPermission(int key) {
      boolean handled = false;
      if(key == this.backKey) {
         this.focusIndex = key;
         this.layoutBoxes();
         this.phase = 3;
         handled = true;
      }

      if(!handled && !super.checkPermission(key)) {
         return false;
      } else {
         return true;
      }
   }

   public final void reset() {
      this.clearItems();
      super.reset();
   }
}
