/**
 * Menu screen with an optional paged text area. Key 5 pages through the text before the screen
 * opens.
 */
public abstract class MenuScreen extends BattleScreen2
{
    public TextArea subMenu;
    public boolean dirty;
    public int phase2;

    public MenuScreen(int index){
        super(index);
        // phase2 -1 means no phase has been chosen; reset restores this value.
        this.phase2 = -1;
    }

    public TextMeasurer loadBitmap(int state)
    {
        // Button sprite indices are chosen by state and by phase2. States 3 and unknown states map
        // to -1.
        AssetHandle handle = Compression.getPanel().load(1212453, (short) 11, 0);
        byte button;
        switch(state){
            case 0:
                // In state 0, phases 2 and 5 use sprite 1 and every other phase uses sprite 0.
                if(this.phase2 == 2){
                    button = 1;
                }else if(this.phase2 == 1){
                    button = (byte)0;
                }else{
                    if(this.phase2 == 5){
                        button = (byte)1;
                    }else{
                        button = (byte)0;
                    }
                }
                break;
            case 1:
                button = (byte)6;
                break;
            case 2:
                button = (byte)2;
                break;
            case 3:
            default:
                button = -1;
                break;
            case 4:
                if(this.phase2 == 2){
                    button = (byte)4;
                }else{
                    button = (byte)3;
                }
                break;
            case 5:
                button = (byte)19;
                break;
            case 6:
                if(this.phase2 == 2){
                    button = (byte)8;
                }else{
                    button = (byte)7;
                }
                break;
        }
        ObjectReader reader = handle.asset;
        TextMeasurer surface = (TextMeasurer)reader.nextValue(button);
        // The handle is released after taking the item, so only the returned bitmap is kept.
        RecordCache.releaseHolder(handle);
        return surface;
    }
    public void loadBackground()
    {
        drawFrame(this.getFrameIndex(), 3);
    }

    /**
     * The asset slot at frameIndex holds the raw bytes, and the slot at layerId holds the loader
     * that decodes them.
     */
    public final void drawFrame(int frameIndex, int layerId){
        ObjectReader reader = this.resources.asset;
        byte[] data = (byte[])reader.nextValue(frameIndex);
        ResourceLoader surface = (ResourceLoader)reader.nextValue(layerId);
        surface.loadData(surface.header, data);
    }

    public void onEnter(Container owner, CString title) {
        // The sub menu is rebuilt on each entry and attached under the header.
        this.subMenu = (TextArea) ((GameScreen2) Compression.app.canvasState).viewPool.acquire(35, 1212453, 0, 0);
        this.setParent(owner);
        this.subMenu.setParent(this.frameGroup);
        this.phase2 = 0;
        this.subMenu.setContent(title, this.getPanelX(), 1);
    }

    public boolean isEnabled(){
        return true;
    }

    public int getSpan(){
        return 1;
    }

    public short getMinHeight(){
        return 0;
    }

    public short getDefaultSize(){
        return 167;
    }

    public final void onStart(){
        super.onStart();
    }

    public boolean checkPermission(int key)
    {
        boolean flag = super.checkPermission(key);
        return flag;
    }

    public boolean onKeyDown(int key)
    {
        boolean flag = false;
        // If the limit has not been reached and the state is not 4, key 5 finishes the text at
        // once instead of opening.
        if(key == 5){
            if(this.phase == 4 || this.isPastLimit()){
                if(this.phase != 4){
                    if(this.subMenu != null){
                        boolean flag2;
                        TextArea area = this.subMenu;
                        // Pages advance until pageOffset reaches pageCount; only after that does
                        // the key open the screen.
                        if(area.pageOffset < area.pageCount){
                            flag2 = true;
                        }else{
                            flag2 = false;
                        }
                        if(flag2){
                            area.refreshAll();
                            area.pageOffset += 1;
                            area.open();
                        }else{
                            this.open();
                        }
                    }else{
                        this.open();
                    }
                    flag = true;
                }
            }else{
                if(this.subMenu != null){
                    this.subMenu.refreshRows();
                }
                flag = true;
            }
        }
        boolean flag3;
        // Key 5 is always consumed, except in state 4, where it falls through to the superclass.
        if(flag || super.onKeyDown(key)){
            flag3 = true;
        }else{
            flag3 = false;
        }
        return flag3;
    }

    public boolean isPastLimit()
    {
        if(this.subMenu != null){
            GameScene view = Compression.app.canvasState;
            List holder = view.queue;
            boolean flag2;
            if(!holder.contains(this.subMenu)){
                flag2 = true;
            }else{
                flag2 = false;
            }
            // While the text area is still shown on the canvas, or has not started, the limit is
            // never reported as passed.
            if(!flag2 || !this.subMenu.dirty){
                return false;
            }
        }
        if(super.isPastLimit()){
            return true;
        }
        return false;
    }

    public void onTick(int prevX, int prevY){
        if(this.phase == 1){
            // The text starts paging once state 1 has lasted more than 591 time units.
            if(!(this.progress <= 591 || this.subMenu == null || this.subMenu.dirty)){
                this.subMenu.open();
            }
        }
        super.onTick(prevX, prevY);
    }

    public void layoutAll(){
        super.layoutAll();
        if(this.subMenu != null){
            short width = this.subMenu.layoutText(this.isEnabled(), this.getMinHeight(), this.getSpan());
            this.subMenu.setPosition((short)0, this.getMarginLeft());
            // The height returned by the text layout becomes the panel height.
            this.resize(width);
        }
    }

    public void layoutBoxes(){
        if(this.subMenu != null){
            TextArea panel = this.subMenu;
            panel.dirty = false;
            // Blanks the visible rows and clears started, so the text pages again from the start
            // next time.
            for(int i = 0; i < panel.visibleRows; i += 1){
                panel.rows[i].setText(new CString(""), true);
            }
            this.subMenu.setVisible(false);
        }
        super.layoutBoxes();
    }

    public void sendCommand(){
        RecordCache.getStageView().handleCommand((byte)4, -1);
    }

    /**
     * The text area is disposed before the superclass resets.
     */
    public void reset(){
        if(this.subMenu != null){
            this.subMenu.dispose();
            this.subMenu = null;
        }
        this.phase2 = -1;
        super.reset();
    }

    public void close(){
        // Command 4 is posted to the stage view before the screen closes.
        this.sendCommand();
        super.close();
    }

    public void setFocused(boolean active){
        super.setFocused(active);
        if(this.isFocused()){
            this.dirty = false;
        }
    }
}
