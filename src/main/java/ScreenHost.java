/**
 * Switches the screen shown in the game scene. show() only records the next screen; onTick takes
 * the shown one out (onStop, then onLeave once it can close), loads the next one and brings it in
 * (link, onEnter, onStart) when its assets are ready.
 */
public final class ScreenHost extends Listener {
    public Widget current;
    private Widget incoming;
    private GameScreen2 root;
    /**
     * 0 idle, 1 switch asked, 2 waiting for current to close, 3 load next, 4 loading, 5 entered.
     */
    private int step;

    public ScreenHost(GameScreen2 root) {
        this.root = root;
    }

    /**
     * May be called from the screens' own hooks: a screen that has begun entering (step 5) becomes
     * current and leaves on the next tick; one still loading (step 4) never entered, so it only
     * gives its asset back.
     */
    public final void show(Widget w) {
        if (incoming != null && incoming != w) {
            if (step == 4) {
                RecordCache.releaseHolder(incoming.resource);
                incoming.resource = null;
            } else if (step == 5) {
                current = incoming;
            }
        }
        incoming = w;
        // At step 2 the current screen has already had onStop. Going back to 1 would stop it a
        // second time.
        if (step != 2) {
            step = 1;
        }
    }

    /**
     * Depth-first search that returns the first ItemList found, or null.
     */
    private static ItemList findList(Drag node) {
        if (node instanceof ItemList) {
            return (ItemList) node;
        }
        if (node instanceof Container) {
            Container c = (Container) node;
            for (int i = 0; i < c.getChildCount(); i++) {
                ItemList list = findList(c.getChild(i));
                if (list != null) {
                    return list;
                }
            }
        }
        return null;
    }

    public final void onTick(int time, int delta) {
        if (step == 1) {
            // Showing the screen that is already current skips leaving it.
            if (current != null && current != incoming) {
                current.onStop();
                step = 2;
            } else {
                step = 3;
            }
        }

        if (step == 2 && current.canClose()) {
            current.onLeave();
            current.setParent(null);
            // The keys go back to the scene root if the leaving screen held them.
            if (root.owner == current) {
                root.owner = root;
            }
            current = null;
            // Screens change their layout objects as they leave: records no one holds any more are
            // dropped, so the next visit parses its record afresh.
            RecordCache.releaseAll();
            step = 3;
        }

        if (step == 3) {
            // There is nothing to load, or the requested screen is already current.
            if (incoming == null || incoming == current) {
                incoming = null;
                step = 0;
            } else {
                incoming.load();
                step = 4;
            }
        }

        if (step == 4 && incoming.isLoaded()) {
            Widget w = incoming;
            // Step 5 is set before the hooks run. A show() call from link, onEnter or onStart
            // therefore makes w current.
            step = 5;
            w.link();
            w.setParent(root);
            root.owner = w;
            w.onEnter();
            w.onStart();
            // A data screen (a plain Widget) has no code that gives its list the keys.
            if (w.getClass() == Widget.class) {
                ItemList list = findList(w.content);
                if (list != null && list.count > 0) {
                    list.enabled = true;
                    list.setSelected(list.cursor);
                }
            }
        }

        // The screen stays incoming until it reports blocking; only then does it become current.
        if (step == 5 && incoming.isBlocking()) {
            current = incoming;
            incoming = null;
            step = 0;
        }
    }
}
