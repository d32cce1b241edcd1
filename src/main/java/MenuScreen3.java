/**
 * Pool screen type 29: an option box bound to the scene that opened it. GaugeScreen builds on it.
 */
public class MenuScreen3 extends FormScreen {
    public MenuScreen3(int id) {
        super(id);
        this.schedule(id, 0, 0);
    }

    public int getTypeId() {
        return 29;
    }

    public void attach(Widget owner, Container parent, CString title) {
        // The owner is kept before the box is attached and shows its title.
        this.pendingDialog = owner;
        this.setParent(parent);
        this.onMessage(title);
    }
}
