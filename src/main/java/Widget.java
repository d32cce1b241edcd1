/**
 * Screen/dialog navigation stack item.
 */
public class Widget extends Container {
    /**
     * Asset id that load() opens into resource.
     */
    private int resourceId;
    public AssetHandle resource;
    public Container content;
    public VolumeController leftSlider;
    public VolumeController rightSlider;
    /**
     * Screen kind, compared by callers such as ScreenStack.popTo and ListScreen3.
     */
    public int kind;
    public int extra;
    /**
     * Bit set tested by hasFlag. For flags 6, flag 2 gives true and flag 1 gives false.
     */
    public int flags;

    public Widget(int kind, int resourceId) {
        this.resourceId = resourceId;
        this.kind = kind;
        this.extra = 0;
        this.flags = 0;
        this.leftSlider = new VolumeController();
        this.rightSlider = new VolumeController();
    }

    public final boolean hasFlag(int flag) {
        return (this.flags & flag) != 0;
    }

    public void onCreate() {
    }

    /**
     * Works in two stages. Events -128, -127, -126, -125 and -122 from a ToggleButton first
     * restyle the button according to its mode. The event type alone then picks the handling that
     * sets the return value, so the restyle stage never decides it.
     */
    public boolean dispatchEvent(Drag d, int evtType, int code) {
        boolean handled = false;
        if ((evtType == -127 || evtType == -126 || evtType == -128 || evtType == -125 || evtType == -122)
                && d instanceof ToggleButton) {
            ToggleButton btn = (ToggleButton) d;
            byte mode = btn.mode;
            // Modes 1 and 12 are passed to Compression.handleAction; the other modes are restyled
            // here.
            if (mode != 1 && mode != 12) {
                // Mode 8 is a paged item. When on, the page's frame is centered in the ItemList
                // and the two arrows in child 1 are placed on either side of it. The marker in
                // child 3 at the same index shows frame 0 when on and 1 when off.
                if (mode == 8) {
                    boolean on = btn.pressed;
                    btn.setVisible(on);
                    Drag frame = btn.parent;
                    ItemList list = (ItemList) frame.parent;
                    if (on) {
                        frame.setSize(btn.width, btn.height);
                        // Centers the frame: a list width of 200 and a frame width of 120 give an
                        // x of 40.
                        frame.setPosition((short) ((list.width - frame.width) / 2), frame.y);
                        Container arrows = (Container) list.getChild(1);
                        Drag left = (ToggleButton) arrows.getChild(0);
                        Drag right = (ToggleButton) arrows.getChild(1);
                        left.setPosition((short) (frame.x - left.width), left.y);
                        right.setPosition((short) (frame.x + frame.width), right.y);
                    }
                    Container markers = (Container) list.getChild(3);
                    // Finds the button's index in the list; if the button is absent, index stays 0
                    // and marker 0 changes. A focused button also posts its index to the owner as
                    // event 1.
                    int index = 0;
                    int i = 0;
                    while (i < list.count) {
                        if (list.getItem(i) != btn) {
                            i++;
                            continue;
                        }
                        index = i;
                        if (btn.focused) {
                            Compression.app.canvasState.owner.post(list, 1, i);
                        }
                        break;
                    }
                    FrameSprite f = (FrameSprite) markers.getChild(index);
                    f.setFrame(on ? 0 : 1);
                } else if (mode != 3 && mode != 4 && mode != 5) {
                    // Mode 14 forwards a selection change (-125) to the owner as event 3 with the
                    // same code.
                    if (mode == 14) {
                        if (evtType == -125) {
                            Compression.app.canvasState.owner.post(btn, 3, code);
                        }
                    } else if (mode != -1 && mode != -10 && mode != -2 || evtType != -127) {
                        if (mode != 6 && mode != 7 && mode != 9) {
                            // Modes -5 to -8 recolor indicator child 0 on -125, -126, or -122 with
                            // code 1. The color is 200,0,0 when selected, 120,120,120 when enabled
                            // but not selected, and 50,50,50 when disabled.
                            if ((mode == -6 || mode == -5 || mode == -7 || mode == -8)
                                    && (evtType == -125 || evtType == -126 || evtType == -122 && code == 1)) {
                                Background indicator = (Background) btn.getChild(0);
                                if (btn.enabled) {
                                    if (btn.selected) {
                                        indicator.setColor(RecordCache.makeShortArray3(200, 0, 0));
                                    } else {
                                        indicator.setColor(RecordCache.makeShortArray3(120, 120, 120));
                                    }
                                } else {
                                    indicator.setColor(RecordCache.makeShortArray3(50, 50, 50));
                                }
                            }
                        } else if (evtType == -127 || evtType == -125 || evtType == -126 || evtType == -122 && code == 1) {
                            FrameSprite sprite = (FrameSprite) btn.getChild(0);
                            if (btn.enabled) {
                                if (btn.selected || btn.pressed) {
                                    sprite.setFrame(1);
                                } else {
                                    sprite.setFrame(0);
                                }
                            } else {
                                sprite.setFrame(2);
                            }
                        }
                    } else {
                        // Only mode -10 has a ScrollEffect at child 0. For -1 and -2, effect stays
                        // null and every use of it is behind the mode == -10 check.
                        ScrollEffect effect = null;
                        if (mode == -10) {
                            effect = (ScrollEffect) btn.getChild(0);
                        }
                        if (btn.enabled) {
                            // Pressing triggers a looping effect; releasing rewinds it to phase 0,
                            // unregisters it and resets it.
                            if (btn.pressed) {
                                if (mode == -10 && effect.looping) {
                                    effect.onTrigger();
                                }
                            } else if (mode == -10 && effect.looping) {
                                effect.phase = 0;
                                effect.unregister();
                                effect.reset();
                            }
                        }
                    }
                } else if (RecordCache.isBuiltButton(btn)) {
                    // Modes 3, 4 and 5 on a built button are laid out again across the parent's
                    // width, with state 1 when pressed and align 2 for mode 4. A pressed button
                    // starts its scrolling caption child 2 unless it is already running, and a
                    // released button has its caption rewound.
                    short maxWidth = btn.parent.width;
                    int state = 0;
                    boolean on = btn.pressed;
                    if (on) {
                        state = 1;
                    }
                    int align = 0;
                    if (mode == 4) {
                        align = 2;
                    }

                    Compression.layoutButton(btn, (short) 0, btn.y, maxWidth, align, state);
                    if (on) {
                        ScrollEffect scroller = (ScrollEffect) btn.getChild(2);
                        if (!scroller.isRunning()) {
                            scroller.onTrigger();
                        }
                    } else {
                        RecordCache.rewindCaption(btn);
                    }
                }
            } else {
                Compression.handleAction(mode, btn);
            }
        }
        switch (evtType) {
            case -125: {
                boolean bound = false;
                ToggleButton toggleButton = (ToggleButton) d;
                // Only -125 with code 0, which setPressed posts on deselection, runs the button's
                // command through checkPermission; that result is the return value.
                if (code == 0) {
                    bound = this.checkPermission(toggleButton.command);
                }
                handled = bound;
                break;
            }
            case -121:
            case -120:
            case -119: {
                // -121 goes to onAction and -119 to onMove; -119 skips the key-sequence handling.
                boolean isInteract = evtType == -121;
                boolean consumed = false;
                if (evtType != -119) {
                    KeySequence sequence = ((GameScreen2) Compression.app.canvasState).cheatKeys;
                    // On -120 a recording sequence takes the key. Otherwise key 17 with no start
                    // key begins a sequence and queues it for ticks. -121 clears the start key.
                    if (!isInteract) {
                        if (sequence.recording) {
                            sequence.idleTime = 0;
                            boolean noPrefix = true;
                            matching: {
                                // Keys 17 to 26 are appended and compared with the key lists of
                                // the first 26 animators. A full match toggles that animator,
                                // either stopping it or playing sound 0 and its animation, and
                                // then clears the sequence.
                                if (code >= 17 && code <= 26) {
                                    sequence.keys[sequence.length++] = code;
                                    Animator[] anims = RecordCache.getAnimators();
                                    for (int i = 0; i < 26; i++) {
                                        Animator anim = anims[i];
                                        if (anim != null) {
                                            int len = sequence.length;
                                            int[] keys = sequence.keys;
                                            int[] frames = anim.keys;
                                            int frameCount = anim.keyCount;
                                            int limit = frameCount;
                                            // Compares only up to the shorter length. Typed 17,18
                                            // against 17,18,19 is a prefix (1), typed 17,18,19 is
                                            // a full match (2), and any differing key gives 0.
                                            if (len < frameCount) {
                                                limit = len;
                                            }
                                            int j = 0;
                                            int match;
                                            // 2: full match, 1: prefix match, 0: no match
                                            while (true) {
                                                if (j >= limit) {
                                                    match = len == frameCount ? 2 : 1;
                                                    break;
                                                }
                                                if (keys[j] != frames[j]) {
                                                    match = 0;
                                                    break;
                                                }
                                                j++;
                                            }
                                            if (match == 2) {
                                                if (anim.running) {
                                                    anim.stop();
                                                } else {
                                                    SoundPlayer3 player = Compression.getSoundPlayer();
                                                    player.playSound(0);
                                                    anim.play(0);
                                                }
                                                sequence.clear();
                                                break matching;
                                            }
                                            if (match == 1) {
                                                noPrefix = false;
                                            }
                                        }
                                    }
                                }
                                // If no animator still has the typed keys as a prefix, or the key
                                // was outside 17 to 26, the sequence is cleared so the next key
                                // starts over.
                                if (noPrefix) {
                                    sequence.clear();
                                }
                            }
                            // While recording, every -120 key is consumed, so neither the fallback
                            // handlers nor the slider check sees it.
                            consumed = true;
                        } else if (code == 17 && sequence.startKey == 0) {
                            sequence.startKey = code;
                            sequence.timer = 0;
                            Compression.app.canvasState.queue.add(sequence);
                        }
                    } else {
                        sequence.startKey = 0;
                    }
                }
                // Unconsumed keys go to onAction for -121 and to onMove for -119; -120 goes
                // straight to the slider check.
                if (!consumed) {
                    if (isInteract) {
                        consumed = this.onAction(code);
                    } else if (evtType == -119) {
                        consumed = this.onMove(code);
                    } else {
                        consumed = false;
                    }
                }
                if (!consumed) {
                    // Codes 6 and 5 switch the right and left sliders: -121 disables them and the
                    // other two events enable them.
                    if (code == 6) {
                        this.rightSlider.setEnabled(!isInteract);
                        consumed = true;
                    } else if (code == 5) {
                        this.leftSlider.setEnabled(!isInteract);
                        consumed = true;
                    }
                }
                handled = consumed;
                break;
            }
            case -110: {
                // -110 hands the source, cast to TextInputField, to onCommand.
                handled = this.onCommand((TextInputField) d);
                break;
            }
            default:
                break;
        }
        return handled;
    }

    public void onTick(int x, int y) {
    }

    public boolean checkPermission(int key) {
        // By default a key is allowed when the game screen's input handler dispatches it as a
        // command.
        return ((GameScreen2) Compression.app.canvasState).inputs.dispatchCommand(key);
    }

    public void onPause() {
    }

    // ─── Lifecycle Methods ─────────────────────────────────────

    public void load() {
        // Starts loading the asset; isLoaded polls for it and link reads it.
        resource = Compression.getPanel().load(this.resourceId, (short) 11, 0);
    }

    public boolean isLoaded() {
        return Compression.isReady(this.resource);
    }

    public void link() {
        // Must follow a successful load. Takes value 0 as the content and moves the reader's next
        // index to 2.
        ObjectReader reader = this.resource.asset;
        this.content = (Container) reader.nextValue(0);
        reader.nextIndex = 2;
    }

    public void onEnter() {
        // Runs only when link has set content. The sliders bind to children 3 and 4 of asset value
        // 1, and then the content is attached.
        if (this.content != null) {
            Container content = getChildWidget();
            this.leftSlider.display = (ToggleButton) content.getChild(3);
            this.rightSlider.display = (ToggleButton) content.getChild(4);
            this.content.setParent(this);
        }
    }

    public void onStart() {
    }

    public boolean isBlocking() {
        return true;
    }

    public void onBack() {
        dismiss();
    }

    public void onStop() {
    }

    public boolean canClose() {
        return true;
    }

    public void onLeave() {
        // Undoes onEnter and load in reverse: unbinds the sliders, detaches the content and
        // releases the asset. The null checks let it run on a widget that never loaded.
        unregister();
        this.leftSlider.display = null;
        this.rightSlider.display = null;
        if (this.content != null) {
            this.content.setParent((Container) null);
            this.content = null;
        }
        if (this.resource != null) {
            RecordCache.releaseHolder(this.resource);
            this.resource = null;
        }
    }

    public boolean canHandle(int key) {
        return true;
    }

    public void onSelect(int action) {
    }

    public boolean onAction(int action) {
        return false;
    }

    public boolean onMove(int direction) {
        return false;
    }

    public boolean onCommand(TextInputField input) {
        return false;
    }

    // ─── Utility Methods ───────────────────────────────────────

    public final Container getChildWidget() {
        // Reads value 1 from the loaded asset, so resource must already be set by load.
        ObjectReader reader = this.resource.asset;
        return (Container) reader.nextValue(1);
    }
}
