/**
 * Runs a menu screen of type 27 whose cursor effect and per-row effects (child 0 of each list
 * item) start when the screen turns active. clearCursors stops them when the screen lays out for
 * closing or is disposed. Key -1 while open starts closing, and close sends command 4 to the stage
 * view before the base close.
 */
public final class CursorMenu extends BaseScreen {
   public ScrollEffect cursor;
   public Cell shadow;

   public CursorMenu(int typeId) {
      super(typeId);
      this.schedule(typeId, 0, 0);
   }

   public final void dispose() {
      this.clearCursors();
      if(this.cursor != null) {
         this.cursor.setParent(null);
         this.cursor = null;
      }

      super.dispose();
   }

   public final int getTypeId() {
      return 27;
   }

   /**
    * Only key -1 in phase 2 is taken; every other key returns false without reaching the base
    * class.
    */
   public final boolean checkPermission(int key) {
      boolean handled = false;
      if(this.phase == 2 && key == -1) {
         this.layoutBoxes();
         this.phase = 3;
         handled = true;
      }

      return handled;
   }

   public final void layoutAll() {
      super.layoutAll();
      RecordCache.layoutRow(this.list);
      this.adjustFooter();
      // The cursor must be set before layout, since it is hidden here without a null check.
      this.cursor.setVisible(false);
   }

   public final short getTopMargin() {
      // Leaves room above the list for the heading (24 + panel height + 15, as in getBaseWidth)
      // plus the cursor height and another 15.
      return (short)(this.getBaseWidth() + this.cursor.height + 15);
   }

   public final void layoutBoxes() {
      super.layoutBoxes();
      this.cursor.setVisible(false);
      this.clearCursors();
   }

   public final void setActive() {
      super.setActive();
      this.cursor.setVisible(true);

      for(int i = 0; i < this.list.count; ++i) {
         ((ScrollEffect)((Container)this.list.items[i]).getChild(0)).onTrigger();
      }

      this.cursor.onTrigger();
   }

   public final void close() {
      RecordCache.getStageView().handleCommand((byte) 4, -1);
      super.close();
   }

   public final short getBaseWidth() {
      return (short)(24 + this.panel.height + 15);
   }

   public final Cell createSprite(Container parent, short x, short y) {
      TextMeasurer measurer = this.loadFont(2);
      Cell cell = RecordCache.newCell(new CString(""), measurer, parent, true, (byte) 1, (short) 0);
      cell.setPosition(x, y);
      return cell;
   }

   private void clearCursors() {
      // Only running effects are stopped: phase 0, unregister, then reset. Both the list and the
      // cursor may be null.
      ScrollEffect effect;
      if(this.list != null) {
         for(int i = 0; i < this.list.count; ++i) {
            if((effect = (ScrollEffect)((Container)this.list.items[i]).getChild(0)).isRunning()) {
               effect.phase = 0;
               effect.unregister();
               effect.reset();
            }
         }
      }

      if(this.cursor != null && this.cursor.isRunning()) {
         effect = this.cursor;
         effect.phase = 0;
         effect.unregister();
         this.cursor.reset();
      }

   }
}
