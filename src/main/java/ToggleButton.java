/**
 * A container button with enabled, selected and pressed flags that posts an event to itself on
 * each change: -126 for enabled, -125 for selected, -127 for pressed and -124 for a pressed check.
 * Disabling first clears selection and the pressed state, then dismisses the button if it is
 * focused within the owner. Focus changes drive the pressed flag through updateState. Key events
 * -121 to -119 with code 5 set selected to false for -121 and true otherwise. load reads the
 * child, enabled, mode and command in that order.
 */
public final class ToggleButton extends Container {

    public boolean enabled;
    public boolean pressed;
    public boolean selected;
    public byte mode;
    public short command;
    public Drag child;

    public ToggleButton() {
        this.mode = -1;
    }

    public final void setEnabled(boolean e) {
        if (e != this.enabled) {
            if (!e) {
                if (this.selected) {
                    this.selected = false;
                    this.post(this, -125, 3);
                }
                // This runs while enabled is still true, because updateState ignores disabled
                // buttons, so pressed is cleared before the button is disabled.
                this.updateState(false, false, true);
            }
            this.enabled = e;
            this.post(this, -126, e ? 1 : 0);
            if (!this.enabled && this.isFocusedIn(Compression.app.canvasState.owner)) {
                this.dismiss();
            }
        }
    }

    public final void setPressed(boolean selected) {
        if (this.enabled && selected != this.selected) {
            this.selected = selected;
            this.post(this, -125, selected ? 1 : 0);
        }
    }

    /** The focused button is the highlighted one (pressed state, event -127). */
    @Override
    public final void setFocused(boolean f) {
        super.setFocused(f);
        this.updateState(f, false, false);
    }

    @Override
    public final Drag getTarget() {
        return (this.enabled && this.child != null) ? this.child : this;
    }

    @Override
    public final void load(ObjectReader reader) {
        super.load(reader);
        this.child = (Drag) reader.readObject((byte) 67, true);
        this.enabled = reader.reader.readByte() != 0;
        this.mode = reader.reader.readByte();
        this.command = reader.readCompactShort();
    }

    @Override
    public final boolean dispatchEvent(Drag source, int type, int code) {
        if (type < -121 || type > -119) {
            return super.dispatchEvent(source, type, code);
        }
        if (code != 5) {
            return super.dispatchEvent(source, type, code);
        }
        this.setPressed(type != -121);
        return true;
    }

    public final void updateState(boolean pressed, boolean checked, boolean notify) {
        if (this.enabled) {
            if (pressed != this.pressed) {
                this.pressed = pressed;
                this.post(this, -127, pressed ? 1 : 0);
            }
            if (pressed && checked) {
                this.post(this, -124, notify ? 1 : 0);
            }
        }
    }
}
