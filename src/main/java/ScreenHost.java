/**
 * Switches the screen shown in the game scene. show() only records the next screen; onTick takes
 * the shown one out (onStop, then onLeave once it can close), loads the next one and brings it in
 * (link, onEnter, onStart) when its assets are ready.
 */
public final class ScreenHost extends Listener {
    public Widget current;
    private Widget incoming;
    private GameScreen2 root;
    private int step;

    public ScreenHost(GameScreen2 root) {
        this.root = root;
    }

    public final void show(Widget w) {
        if (incoming != null && incoming != w) {
            if (step == 4) {
                incoming.onLeave();
            } else if (step == 5) {
                current = incoming;
            }
        }
        incoming = w;
        if (step != 2) {
            step = 1;
        }
    }

    public final void onTick(int time, int delta) {
        if (step == 1) {
            if (current != null && current != incoming) {
                current.onStop();
                step = 2;
            } else {
                step = 3;
            }
        }

        if (step == 2 && current.canClose()) {
            current.onLeave();
            current.setParent((Container) null);
            if (root.owner == current) {
                root.owner = root;
            }
            current = null;
            step = 3;
        }

        if (step == 3) {
            if (incoming == null || incoming == current) {
                incoming = null;
                step = 0;
            } else {
                incoming.load();
                step = 4;
            }
        }

        if (step == 4 && incoming.isLoaded()) {
            incoming.link();
            incoming.setParent(root);
            root.owner = incoming;
            incoming.onEnter();
            incoming.onStart();
            step = 5;
        }

        if (step == 5 && incoming.isBlocking()) {
            current = incoming;
            incoming = null;
            step = 0;
        }
    }
}
