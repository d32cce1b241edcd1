/**
 * Pool screen type 26: a modal option box (the "quit?" question of the pause menu). Command -22
 * closes it.
 */
public class InfoScreen extends FormScreen {
    public InfoScreen(int id) {
        super(id);
        this.schedule(id, 0, 0);
    }

    public int getTypeId() {
        return 26;
    }

    public boolean checkPermission(int command) {
        boolean handled = false;
        // -22 is consumed here and never reaches FormScreen; other commands go to FormScreen.
        if (command == -22) {
            // The command itself is stored as the focus index before the boxes are laid out.
            this.focusIndex = command;
            this.layoutBoxes();
            this.phase = 3;
            handled = true;
        }

        return handled || super.checkPermission(command);
    }

    public boolean isModal() {
        return true;
    }

    public boolean hasBackdrop() {
        return true;
    }
}
