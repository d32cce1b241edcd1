public final class ConfirmScreen extends Form {
   public int backKey = -74;

   public ConfirmScreen() {
      super(425997);
      this.init(425997, 0, 0);
   }

   public final int getTypeId() {
      return 24;
   }

   /**
    * The back key records itself as the selection and starts closing; other keys go to the base
    * form.
    */
   public final boolean handleKey(int key) {
      boolean handled = false;
      if(key == this.backKey) {
         this.selectedKey = key;
         this.layoutBoxes();
         this.phase = 3;
         handled = true;
      }

      if(!handled && !super.handleKey(key)) {
         return false;
      } else {
         return true;
      }
   }

   public final void reset() {
      this.clearEntries();
      super.reset();
   }
}
