/**
 * Timed panel that hides its child widget each time it is entered.
 */
public final class MenuScreen5 extends TimedPanel {
    public MenuScreen5() { super(2, 622611); }
    public final void onEnter() {
        super.onEnter();
        getChildWidget().setVisible(false);
    }
    public final void onLeave() {
        super.onLeave();
    }
}
