/**
 * Keeps a toggle button in step with a frame index and a state. setState does nothing unless
 * either one changed. Index -1 hides the button's first child, state 0 disables and hides the
 * button, and the state is stored as its command. setEnabled sets the pressed look only on an
 * enabled button.
 */
public final class VolumeController {

    private int index;
    public ToggleButton display;

    public final void setState(int index, int state){
        if(this.display.command != state || this.index != index){
            FrameSprite surface = (FrameSprite)this.display.getChild(0);
            boolean visible = index != -1;
            surface.setVisible(visible);
            if(visible){
                surface.setFrame(index);
            }
            this.index = index;
            this.display.setEnabled(state != 0);
            this.display.setVisible(state != 0);
            this.display.command = (short)state;
        }
    }

    public final void setEnabled(boolean active){
        if(this.display != null){
            ToggleButton toggle = this.display;
            if(toggle.enabled){
                toggle.setPressed(active);
            }
        }
    }
}
