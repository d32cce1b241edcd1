/**
 * Base for screens that show paged text in a TextArea taken from the canvas state's view pool.
 * onEnter attaches the area under frameGroup and picks dialogStyle 0, key 5 pages through the
 * text, layoutAll sizes the screen to the laid-out text, and reset disposes the area and restores
 * dialogStyle -1. loadFont and drawFrame read sprites and frame data from loaded assets by index.
 */
public abstract class MenuScreen extends BattleScreen2
{
    public TextArea textArea;
    public boolean dirty;
    public int dialogStyle;

    public MenuScreen(int index){
        super(index);
        // dialogStyle -1 means no style has been chosen; reset restores this value.
        this.dialogStyle = -1;
    }

    public TextMeasurer loadFont(int state)
    {
        // Button sprite indices are chosen by state and by dialogStyle. States 3 and unknown states map
        // to -1.
        AssetHandle handle = Compression.getPanel().load(1212453, (short) 11, 0);
        byte button;
        switch(state){
            case 0:
                // In state 0, styles 2 and 5 use sprite 1 and every other style uses sprite 0.
                if(this.dialogStyle == 2){
                    button = 1;
                }else if(this.dialogStyle == 1){
                    button = 0;
                }else{
                    if(this.dialogStyle == 5){
                        button = 1;
                    }else{
                        button = 0;
                    }
                }
                break;
            case 1:
                button = 6;
                break;
            case 2:
                button = 2;
                break;
            case 3:
            default:
                button = -1;
                break;
            case 4:
                if(this.dialogStyle == 2){
                    button = 4;
                }else{
                    button = 3;
                }
                break;
            case 5:
                button = 19;
                break;
            case 6:
                if(this.dialogStyle == 2){
                    button = 8;
                }else{
                    button = 7;
                }
                break;
        }
        ObjectReader reader = handle.asset;
        TextMeasurer font = (TextMeasurer)reader.nextValue(button);
        RecordCache.releaseHolder(handle);
        return font;
    }
    public void loadBackground()
    {
        drawFrame(this.getFrameIndex(), 3);
    }

    /**
     * Reads a byte array at frameIndex and a ResourceLoader at layerId from this screen's asset,
     * and loads the bytes into the loader's header; loadBackground uses layer 3.
     */
    public final void drawFrame(int frameIndex, int layerId){
        ObjectReader reader = this.resources.asset;
        byte[] data = (byte[])reader.nextValue(frameIndex);
        ResourceLoader loader = (ResourceLoader)reader.nextValue(layerId);
        loader.loadData(loader.header, data);
    }

    public void onEnter(Container owner, CString title) {
        this.textArea = (TextArea) ((GameScreen2) Compression.app.canvasState).viewPool.acquire(35, 1212453, 0, 0);
        this.setParent(owner);
        this.textArea.setParent(this.frameGroup);
        this.dialogStyle = 0;
        this.textArea.setContent(title, this.getPanelWidth(), 1);
    }

    public boolean isEnabled(){
        return true;
    }

    public int getSpan(){
        return 1;
    }

    public short getIndent(){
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
        return super.checkPermission(key);
    }

    public boolean onKeyDown(int key)
    {
        boolean handled = false;
        // In phase 4, key 5 is left to the base handler. Otherwise, once isPastLimit holds, a
        // press shows the next page while pageOffset is below pageCount, and opens the screen
        // after the last page or when there is no text area; before the limit it only refreshes
        // the rows. With pageOffset 1 and pageCount 2, one press moves to page 2 and the next
        // calls open.
        if(key == 5){
            if(this.phase == 4 || this.isPastLimit()){
                if(this.phase != 4){
                    if(this.textArea != null){
                        boolean morePages;
                        TextArea area = this.textArea;
                        if(area.pageOffset < area.pageCount){
                            morePages = true;
                        }else{
                            morePages = false;
                        }
                        if(morePages){
                            area.refreshAll();
                            area.pageOffset += 1;
                            area.open();
                        }else{
                            this.open();
                        }
                    }else{
                        this.open();
                    }
                    handled = true;
                }
            }else{
                if(this.textArea != null){
                    this.textArea.refreshRows();
                }
                handled = true;
            }
        }
        boolean result;
        if(handled || super.onKeyDown(key)){
            result = true;
        }else{
            result = false;
        }
        return result;
    }

    public boolean isPastLimit()
    {
        // With a text area, the limit is reached only once the area has left the canvas queue and
        // is dirty, and then the base check decides; without one, the base check alone decides.
        if(this.textArea != null){
            boolean offCanvas;
            if(!Compression.app.canvasState.queue.contains(this.textArea)){
                offCanvas = true;
            }else{
                offCanvas = false;
            }
            if(!offCanvas || !this.textArea.dirty){
                return false;
            }
        }
        if(super.isPastLimit()){
            return true;
        }
        return false;
    }

    public void onTick(int time, int delta){
        if(this.phase == 1){
            // In phase 1, once progress passes 591, a text area that is not dirty is opened before
            // the base tick runs.
            if(!(this.progress <= 591 || this.textArea == null || this.textArea.dirty)){
                this.textArea.open();
            }
        }
        super.onTick(time, delta);
    }

    public void layoutAll(){
        super.layoutAll();
        if(this.textArea != null){
            // The text is laid out with this screen's enabled flag, indent and span, placed at the
            // top margin, and the screen is resized to the returned height.
            short textHeight = this.textArea.layoutText(this.isEnabled(), this.getIndent(), this.getSpan());
            this.textArea.setPosition((short)0, this.getTopMargin());
            this.resize(textHeight);
        }
    }

    public void layoutBoxes(){
        if(this.textArea != null){
            TextArea panel = this.textArea;
            panel.dirty = false;
            // Every visible row is blanked and dirty is cleared before the area is hidden.
            for(int i = 0; i < panel.visibleRows; i += 1){
                panel.rows[i].setText(new CString(""), true);
            }
            this.textArea.setVisible(false);
        }
        super.layoutBoxes();
    }

    public void sendCommand(){
        RecordCache.getStageView().handleCommand((byte)4, -1);
    }

    public void reset(){
        if(this.textArea != null){
            this.textArea.dispose();
            this.textArea = null;
        }
        this.dialogStyle = -1;
        super.reset();
    }

    public void close(){
        // Command 4 goes to the stage view before the base close runs.
        this.sendCommand();
        super.close();
    }

    public void setFocused(boolean active){
        super.setFocused(active);
        // dirty is cleared only after the base has applied the new focus, and only if the screen
        // ends up focused.
        if(this.isFocused()){
            this.dirty = false;
        }
    }
}
