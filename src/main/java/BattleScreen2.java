/**
 * Runs an abstract modal popup that animates its frame open and shut by resizing a nine-part
 * border group inside a centred frame group. suspend builds the border once from sprite frames and
 * hides every part; when animated is set, it then calls startTransition, which queues the screen
 * and sets phase 1. Each onTick advances progress until the panel text shows and the screen turns
 * active in phase 2. open and layoutBoxes set progress to the scroll limit and phase 3, after
 * which onTick counts down and finally calls close. Subclasses supply the type id and may override
 * sizes, asset indices and hooks.
 */
public abstract class BattleScreen2 extends BaseView {
   public boolean animated = true;
   private SpriteItem backdrop = new SpriteItem();
   /**
    * Phase values used here: 0 reset, 1 opening, 2 open, 3 closing, 4 closed.
    */
   public int phase = 0;
   public Container borderGroup = new Container();
   public Container titleGroup = new Container();
   public Container frameGroup = new Container();
   public Cell panel;
   /**
    * Animation clock in tick units: it grows by each delta while opening and shrinks while
    * closing, with 318 marking the fully open size.
    */
   public int progress;
   /**
    * Height the frame settles at once open; resize only ever raises it, and reset returns it to 0.
    */
   public short baseHeight = 0;
   /**
    * Stays false for the first phase-1 tick after startTransition, so that tick's delta is not
    * added to progress.
    */
   private boolean started;
   public boolean dismissed;

   /**
    * The screen starts hidden and modal at 240x304, with the border group and panel inside the frame
    * group.
    */
   public BattleScreen2(int typeId) {
      super(typeId);
      this.setVisible(false);
      this.modal = true;
      this.setSize((short)240, (short)304);
      this.backdrop.setParent(this);
      this.backdrop.setVisible(false);
      this.backdrop.setSize(this.width, this.height);
      this.backdrop.invalidate();
      this.frameGroup.setParent(this);
      this.borderGroup.setParent(this.frameGroup);
      this.panel = new Cell();
      this.panel.setText(new CString(""), true);
      this.panel.setParent(this.frameGroup);
   }

   public void suspend() {
      super.suspend();
      AssetHandle handle;
      // The backdrop sprite is value 4 of record 65538; it is read before the handle is released,
      // and the backdrop keeps the sprite itself.
      Sprite sprite = (Sprite)(handle = Compression.getPanel().load(65538, (short)11, 0)).asset.nextValue(4);
      RecordCache.releaseHolder(handle);
      this.backdrop.setTarget(sprite);
      this.borderGroup.setSize(this.getPanelWidth(), (short)45);
      // The border is built only while the group has no children, so later suspends reuse its
      // parts; its height is the bottom of part 5 plus the bottom of part 0 of the bottom slot
      // frame.
      if(this.borderGroup.getChildCount() == 0) {
         SpriteFrame frame = this.getBottomSlot();
         short top = frame.getBottom(0);
         short borderHeight = (short)(frame.getBottom(5) + top);
         RecordCache.buildBorder(this.borderGroup, this.getBottomSlot(), (short)0, (short)0, this.getPanelWidth(), borderHeight);
         this.titleGroup.setParent(this.borderGroup);
         this.layoutItems();
      }

      // Hiding the panel and every border part makes the opening animation start from an empty
      // frame.
      this.panel.setVisible(false);

      for(int i = 0; i < this.borderGroup.getChildCount(); ++i) {
         this.borderGroup.getChild(i).setVisible(false);
      }

      this.layoutAll();
      this.setVisible(false);
      if(this.hasBackdrop()) {
         this.backdrop.setVisible(true);
      }

      if(this.animated) {
         this.startTransition();
      }

   }

   public void dispose() {
      // Each part is detached and nulled under a null check, so parts already released are
      // skipped.
      if(this.backdrop != null) {
         this.backdrop.setParent((Container)null);
         this.backdrop.setTarget((Sprite)null);
         this.backdrop = null;
      }

      this.unregister();
      if(this.titleGroup != null) {
         this.titleGroup.setParent((Container)null);
         this.titleGroup = null;
      }

      if(this.panel != null) {
         this.panel.setParent((Container)null);
         this.panel = null;
      }

      if(this.borderGroup != null) {
         this.borderGroup.setParent((Container)null);
         this.borderGroup = null;
      }

      if(this.frameGroup != null) {
         this.frameGroup.setParent((Container)null);
         this.frameGroup = null;
      }

      super.dispose();
   }

   public abstract int getTypeId();

   public void onTick(int time, int delta) {
      // A tick with zero delta changes nothing, and the first tick after startTransition only sets
      // started.
      if(this.phase == 1 && delta != 0) {
         if(this.started) {
            this.progress += delta;
            this.setVisible(true);
            short previousHeight = this.baseHeight;
            // Opening grows the content to 110% by progress 136, then eases back to 100% by 318.
            // With baseHeight 100, progress 68 gives 100*7480/136/100 = 55 and progress 136 gives
            // 110. Progress 227 gives remaining 91 and (100 + 910/182)*100/100 = 105.
            if(this.progress >= 0 && this.progress <= 136) {
               this.setContentHeight((short)(this.baseHeight * (this.progress * 110) / 136 / 100));
            } else if(this.progress >= 136 && this.progress < 318) {
               int remaining = 182 - (this.progress - 136);
               this.setContentHeight((short)((100 + 10 * remaining / 182) * this.baseHeight / 100));
            } else if(this.progress > 318 && !this.panel.visible) {
               this.frameGroup.setSize(this.frameGroup.width, this.baseHeight);
               this.frameGroup.setPosition(this.frameGroup.x, this.getPanelY());
               this.setContentHeight(previousHeight);
               this.panel.setVisible(true);
            }

            // With the base isPastLimit this also needs progress above 318, so the screen turns
            // active on the tick the panel appears or later.
            if(this.isPastLimit()) {
               this.setActive();
            }
         }

         this.started = true;
      }

      if(this.phase == 3) {
         // Closing runs the same curve backwards from the value layoutBoxes set, normally 318.
         this.progress -= delta;
         if(this.progress >= 0 && this.progress <= 136) {
            this.setContentHeight((short)(this.baseHeight * (this.progress * 110) / 136 / 100));
         } else if(this.progress >= 136 && this.progress < 318) {
            int remaining = 182 - (this.progress - 136);
            this.setContentHeight((short)((100 + 10 * remaining / 182) * this.baseHeight / 100));
         }

         boolean finished;
         if(this.progress < 0) {
            finished = true;
         } else {
            finished = false;
         }

         // If the screen is still visible, the first tick past zero only hides it, and close runs
         // on the next tick.
         if(finished) {
            if(!this.visible) {
               this.close();
            }

            this.setVisible(false);
         }
      }

   }

   public boolean dispatchEvent(Drag source, int type, int code) {
      return super.dispatchEvent(source, type, code);
   }

   public final void startTransition() {
      this.phase = 1;
      this.progress = 0;
      // Clearing started means the next phase-1 tick only arms the clock.
      this.started = false;
      Compression.app.canvasState.queue.add(this);
      this.onStart();
   }

   public final boolean isIdle() {
      return this.phase == 4 || this.phase == 0;
   }

   public final boolean isActive() {
      return this.phase == 2;
   }

   /**
    * Keys go to the action only while it is open (phase 2); while it opens, closes or reports its
    * choice back to the scene (phase 0 after close), the scene handles them.
    */
   public final boolean isBusy() {
      return this.phase != 2;
   }

   public void onOpened() {
   }

   public void setFocused(boolean shown) {
      super.setFocused(shown);
      // onOpened fires only when focus arrives while the screen is open.
      if(this.isFocused() && this.phase == 2) {
         this.onOpened();
      }

   }

   public int getScrollLimit() {
      return 318;
   }

   public boolean hasBackdrop() {
      return false;
   }

   public boolean isModal() {
      return this.modal;
   }

   public boolean isPastLimit() {
      return this.progress > 318;
   }

   public void open() {
      // layoutBoxes runs before the phase changes, because it does nothing once phase is already
      // 3.
      this.layoutBoxes();
      this.phase = 3;
   }

   public void reset() {
      this.progress = 0;
      this.baseHeight = 0;
      this.panel.setText(new CString(""), true);
      // The text is cleared and the screen unregistered before the base reset; the phase becomes 0
      // after it.
      this.unregister();
      super.reset();
      this.phase = 0;
      this.backdrop.setVisible(false);
   }

   public void layoutItems() {
      RecordCache.buildBorder(this.titleGroup, this.getTopSlot(), (short)15, (short)15, this.getPanelWidth(), (short)(24 + this.panel.height));
   }

   public void layoutAll() {
      this.loadFrame();
      this.loadBackground();
   }

   public void onMessage(CString message) {
   }

   public void showText(CString text, short style) {
      this.onMessage(text);
   }

   public final void resize(short extra) {
      int requested;
      int minimum;
      // The new height is the largest of baseHeight, the minimum border height, and the margins
      // plus extra, so it never shrinks. Example: panel text height 20 and extra 30 give 44 + 15 +
      // 30 = 89. If 89 is the largest, the frame becomes 97 tall at y 167 - 890/200 = 163.
      if((requested = this.getTopMargin() + this.getBottomMargin() + extra) > (minimum = this.getMinHeight())) {
         minimum = requested;
      }

      int newHeight;
      if(minimum > (newHeight = this.baseHeight)) {
         newHeight = minimum;
      }

      this.baseHeight = (short)newHeight;
      this.frameGroup.setSize(this.getPanelWidth(), (short)(this.baseHeight * 110 / 100));
      this.frameGroup.setPosition((short)((this.width - this.frameGroup.width) / 2), (short)(this.getPanelY() - this.baseHeight * 10 / 200));
   }

   public SpriteFrame getTopSlot() {
      return (SpriteFrame)Assets.assets.nextValue(2);
   }

   public SpriteFrame getBottomSlot() {
      return (SpriteFrame)Assets.assets.nextValue(0);
   }

   public short getPanelY() {
      return (short)167;
   }

   public short getTopMargin() {
      return (short)(24 + this.panel.height);
   }

   public short getBottomMargin() {
      return (short)15;
   }

   public short getPadding() {
      return (short)8;
   }

   public short getPanelWidth() {
      return (short)226;
   }

   /**
    * Kind 2 takes font value 2 of record 1212453, and every other kind takes value 0; the handle
    * is released after the font is read.
    */
   public TextMeasurer loadFont(int kind) {
      AssetHandle handle;
      ObjectReader reader = (handle = Compression.getPanel().load(1212453, (short)11, 0)).asset;
      byte index;
      if(kind == 2) {
         index = 2;
      } else {
         index = 0;
      }

      TextMeasurer measurer = (TextMeasurer)reader.nextValue(index);
      RecordCache.releaseHolder(handle);
      return measurer;
   }

   /**
    * Sums the heights of border parts 0 and 6, so it needs the border that suspend builds.
    */
   private short getMinHeight() {
      return (short)(this.borderGroup.getChild(0).height + this.borderGroup.getChild(6).height);
   }

   /**
    * Parts 0–2 and 6–8 appear only when the height reaches the minimum, while parts 3–5 always
    * show. When it fits, parts 6–8 move to contentHeight minus the minimum plus part 0's height,
    * and parts 3–5 start at part 0's height with the leftover height. Otherwise parts 3–5 start at
    * 0 and take the whole height. The title shows only while shorter than the content, and the
    * group is recentred in the frame.
    */
   public void setContentHeight(short contentHeight) {
      this.borderGroup.setSize(this.borderGroup.width, contentHeight);
      boolean fits;
      if(contentHeight >= this.getMinHeight()) {
         fits = true;
      } else {
         fits = false;
      }

      this.borderGroup.getChild(0).setVisible(fits);
      this.borderGroup.getChild(1).setVisible(fits);
      this.borderGroup.getChild(2).setVisible(fits);
      this.borderGroup.getChild(3).setVisible(true);
      this.borderGroup.getChild(4).setVisible(true);
      this.borderGroup.getChild(5).setVisible(true);
      this.borderGroup.getChild(6).setVisible(fits);
      this.borderGroup.getChild(7).setVisible(fits);
      this.borderGroup.getChild(8).setVisible(fits);
      Drag element = this.titleGroup;
      boolean titleVisible;
      if(this.titleGroup.height < contentHeight) {
         titleVisible = true;
      } else {
         titleVisible = false;
      }

      element.setVisible(titleVisible);
      short top = 0;
      if(fits) {
         short bottomY = (short)((contentHeight -= this.getMinHeight()) + (top = this.borderGroup.getChild(0).height));
         element = this.borderGroup.getChild(6);
         element.setPosition(element.x, bottomY);
         element = this.borderGroup.getChild(7);
         element.setPosition(element.x, bottomY);
         element = this.borderGroup.getChild(8);
         element.setPosition(element.x, bottomY);
      }

      element = this.borderGroup.getChild(3);
      element.setPosition(element.x, top);
      element.setSize(element.width, contentHeight);
      element = this.borderGroup.getChild(4);
      element.setPosition(element.x, top);
      element.setSize(element.width, contentHeight);
      element = this.borderGroup.getChild(5);
      element.setPosition(element.x, top);
      element.setSize(element.width, contentHeight);
      this.borderGroup.setPosition((short)0, (short)((this.frameGroup.height - this.borderGroup.height) / 2));
   }

   /**
    * Reads a byte block and a ResourceLoader from the shared asset record, then reloads the
    * loader's image from those bytes using its header sprite.
    */
   public void drawFrame(int dataIndex, int loaderIndex) {
      ObjectReader reader;
      byte[] data = (byte[])(reader = Assets.assets).nextValue(dataIndex);
      ResourceLoader loader = (ResourceLoader)reader.nextValue(loaderIndex);
      loader.loadData(loader.header, data);
   }

   public void loadBackground() {
      this.drawFrame(this.getBackIndex(), 3);
   }

   public void loadFrame() {
      this.drawFrame(this.getFrameIndex(), 1);
   }

   public void layoutBoxes() {
      if(this.phase != 3) {
         // Skipped while already closing, so a repeated call does not restart the close. With
         // baseHeight 100 the frame is 110 tall, centred across the screen and raised 5 above
         // panel Y, and progress jumps to the scroll limit so closing plays from fully open.
         short margin = (short)(this.baseHeight / 10);
         this.frameGroup.setSize(this.getPanelWidth(), (short)(this.baseHeight + margin));
         this.frameGroup.setPosition((short)((this.width - this.frameGroup.width) / 2), (short)(this.getPanelY() - margin / 2));
         this.borderGroup.setPosition((short)((this.frameGroup.width - this.borderGroup.width) / 2), (short)((this.frameGroup.height - this.borderGroup.height) / 2));
         this.progress = this.getScrollLimit();
         if(this.panel != null) {
            this.panel.setVisible(false);
         }
      }

   }

   public void onStart() {
   }

   public void setActive() {
      this.phase = 2;
   }

   /**
    * A closed view ends finished (state 4, detached), so the task pool hands it out again rather
    * than the board's loop re-opening it.
    */
   public void close() {
      this.phase = 4;
      this.setVisible(false);
      this.reset();
      this.finish();
   }

   public int getFrameIndex() {
      return 20;
   }

   public int getBackIndex() {
      return 16;
   }
}
