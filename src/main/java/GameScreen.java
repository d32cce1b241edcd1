/**
 * Modal form screen with a backdrop that schedules itself when built. While the screen is active,
 * key 3 is stored as the focus index, the boxes are laid out and phase moves to 3. Any other key,
 * or key 3 while inactive, falls through to the base check. Activating also sets the states of
 * both sliders.
 */
public final class GameScreen extends FormScreen {  // type ID: 0x16
    
    public GameScreen(int id) {
        super(id);
        schedule(id, 0, 0);
    }

    @Override
    public final int getTypeId() { return 22; }

    /** Handle key events */
    @Override
    public final boolean checkPermission(int keyCode) {
        boolean handled = false;
        
        if (isActive()) {
            if (keyCode == 3) {
                this.focusIndex = keyCode;
                layoutBoxes();
                phase = 3;
                handled = true;
            }
        }
        
        if (!handled) {
            if (!super.checkPermission(keyCode)) {
                return false;
            }
        }
        return true;
    }

    /** Check if this is a modal dialog */
    @Override
    public final boolean isModal() { return true; }

    @Override
    public final void setActive() {
        super.setActive();
        this.pendingDialog.leftSlider.setState(4, -1);
        this.pendingDialog.rightSlider.setState(0, 3);
    }

    @Override
    public final boolean hasBackdrop() { return true; }
}
