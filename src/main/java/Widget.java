/**
 * Screen/dialog navigation stack item.
 */
public class Widget extends Container {
    private int resourceId;
    public AssetHandle resource;
    public Container content;
    public VolumeController leftSlider;
    public VolumeController rightSlider;
    public int kind;
    public int extra;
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

    public boolean dispatchEvent(Drag d, int evtType, int code) {
        boolean c = false;
        if ((evtType == -127 || evtType == -126 || evtType == -128 || evtType == -125 || evtType == -122)
                && d instanceof ToggleButton) {
            ToggleButton btn = (ToggleButton) d;
            byte k = btn.mode;
            if (k != 1 && k != 12) {
                if (k == 8) {
                    boolean on = btn.pressed;
                    btn.setVisible(on);
                    Drag frame = btn.parent;
                    ItemList list = (ItemList) frame.parent;
                    if (on) {
                        frame.setSize(btn.width, btn.height);
                        frame.setPosition((short) ((list.width - frame.width) / 2), frame.y);
                        Container arrows = (Container) list.getChild(1);
                        Drag left = (ToggleButton) arrows.getChild(0);
                        Drag right = (ToggleButton) arrows.getChild(1);
                        left.setPosition((short) (frame.x - left.width), left.y);
                        short o = right.y;
                        right.setPosition((short) (frame.x + frame.width), o);
                    }
                    Container markers = (Container) list.getChild(3);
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
                } else if (k != 3 && k != 4 && k != 5) {
                    if (k == 14) {
                        if (evtType == -125) {
                            Compression.app.canvasState.owner.post(btn, 3, code);
                        }
                    } else if (k != -1 && k != -10 && k != -2 || evtType != -127) {
                        if (k != 6 && k != 7 && k != 9) {
                            if ((k == -6 || k == -5 || k == -7 || k == -8)
                                    && (evtType == -125 || evtType == -126 || evtType == -122 && code == 1)) {
                                Background cir = (Background) btn.getChild(0);
                                if (btn.enabled) {
                                    if (btn.selected) {
                                        cir.setColor(RecordCache.makeShortArray3(200, 0, 0));
                                    } else {
                                        cir.setColor(RecordCache.makeShortArray3(120, 120, 120));
                                    }
                                } else {
                                    cir.setColor(RecordCache.makeShortArray3(50, 50, 50));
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
                        byte k2 = btn.mode;
                        ScrollEffect effect = null;
                        if (k2 == -10) {
                            effect = (ScrollEffect) btn.getChild(0);
                        }
                        if (btn.enabled) {
                            if (btn.pressed) {
                                if (k2 == -10 && effect.looping) {
                                    effect.onTrigger();
                                }
                            } else if (k2 == -10 && effect.looping) {
                                effect.phase = 0;
                                effect.register();
                                effect.reset();
                            }
                        }
                    }
                } else if (RecordCache.isBuiltButton(btn)) {
                    short s = btn.parent.width;
                    int d_c = 0;
                    boolean on = btn.pressed;
                    if (on) {
                        d_c = 1;
                    }
                    int align = 0;
                    if (k == 4) {
                        align = 2;
                    }

                    Compression.layoutButton(btn, (short) 0, btn.y, s, align, d_c);
                    if (on) {
                        ScrollEffect s9 = (ScrollEffect) btn.getChild(2);
                        if (!s9.isRunning()) {
                            s9.onTrigger();
                        }
                    } else {
                        RecordCache.rewindCaption(btn);
                    }
                }
            } else {
                Compression.handleAction(k, btn);
            }
        }
        switch (evtType) {
            case -125: {
                boolean b = false;
                ToggleButton toggleButton = (ToggleButton) d;
                if (code == 0) {
                    b = this.checkPermission(toggleButton.style);
                }
                c = b;
                break;
            }
            case -121:
            case -120:
            case -119: {
                boolean isInteract = evtType == -121;
                boolean b5 = false;
                if (evtType != -119) {
                    KeySequence r5 = ((GameScreen2) Compression.app.canvasState).effects;
                    if (!isInteract) {
                        if (r5.recording) {
                            r5.idleTime = 0;
                            boolean noPrefix = true;
                            matching: {
                                if (code >= 17 && code <= 26) {
                                    r5.keys[r5.length++] = code;
                                    Animator[] anims = RecordCache.getAnimators();
                                    for (int i = 0; i < 26; i++) {
                                        Animator anim = anims[i];
                                        if (anim != null) {
                                            int len = r5.length;
                                            int[] keys = r5.keys;
                                            int[] frames = anim.keys;
                                            int frameCount = anim.keyCount;
                                            int limit = frameCount;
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
                                                r5.clear();
                                                break matching;
                                            }
                                            if (match == 1) {
                                                noPrefix = false;
                                            }
                                        }
                                    }
                                }
                                if (noPrefix) {
                                    r5.clear();
                                }
                            }
                            b5 = true;
                        } else if (code == 17 && r5.startKey == 0) {
                            r5.startKey = code;
                            r5.timer = 0;
                            Compression.app.canvasState.queue.add(r5);
                        }
                    } else {
                        r5.startKey = 0;
                    }
                }
                if (!b5) {
                    if (isInteract) {
                        b5 = this.onAction(code);
                    } else if (evtType == -119) {
                        b5 = this.onMove(code);
                    } else {
                        b5 = false;
                    }
                }
                if (!b5) {
                    if (code == 6) {
                        this.rightSlider.setEnabled(!isInteract);
                        b5 = true;
                    } else if (code == 5) {
                        this.leftSlider.setEnabled(!isInteract);
                        b5 = true;
                    }
                }
                c = b5;
                break;
            }
            case -110: {
                c = this.onCommand((TextInputField) d);
                break;
            }
            default:
                break;
        }
        return c;
    }

    public void onTick(int x, int y) {
    }

    public boolean checkPermission(int key) {
        return ((GameScreen2) Compression.app.canvasState).inputs.dispatchCommand(key);
    }

    public void onPause() {
    }

    // ─── Lifecycle Methods ─────────────────────────────────────

    public void load() {
        int id = this.resourceId;
        resource = Compression.getPanel().load(id, (short) 11, 0);
    }

    public boolean isLoaded() {
        return Compression.isReady(this.resource);
    }

    public void link() {
        ObjectReader rl = this.resource.asset;
        this.content = (Container) rl.nextValue(0);
        rl.nextIndex = 2;
    }

    public void onEnter() {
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
        register();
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
        ObjectReader rl = this.resource.asset;
        return (Container) rl.nextValue(1);
    }
}
