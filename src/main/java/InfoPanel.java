/**
 * Info screen showing an icon and a scrolling label. setActive shows both and starts the scroll if
 * it is idle; layoutBoxes hides them and stops a running scroll. Key -74 closes the screen through
 * layoutBoxes and phase 3, and dispose stops the label and detaches both.
 */
public final class InfoPanel extends FormScreen {
	public Cell icon;
	public ScrollEffect label;

	public InfoPanel() {
		super(425997);
		schedule(425997, 0, 0);
	}

	public final void dispose() {
		if (this.icon != null) {
			this.icon.setParent(null);
			this.icon = null;
		}

		if (this.label != null) {
			ScrollEffect effect;
			(effect = this.label).phase = 0;
			effect.unregister();
            this.label.setParent(null);
			this.label = null;
		}

		super.dispose();
	}

	public final boolean checkPermission(int key) {
		boolean handled = false;
		if (key == -74) {
			this.focusIndex = key;
            this.layoutBoxes();
			this.phase = 3;
			handled = true;
		}

		return handled || super.checkPermission(key);
	}

	public final int getTypeId() {
		return 12;
	}

	public final void layoutAll() {
		super.layoutAll();
		this.label.start(this.icon, 20, 1);
	}

	public final short getTopMargin() {
		// Content starts below a fixed 54 plus the heights of the panel and the label.
		return (short)(54 + this.panel.height + this.label.height);
	}

	public final void setActive() {
		super.setActive();
        this.icon.setVisible(true);
        this.label.setVisible(true);
		if (!this.label.isRunning()) {
			this.label.onTrigger();
		}

	}

	public final void layoutBoxes() {
        this.icon.setVisible(false);
        this.label.setVisible(false);
		if (this.label.isRunning()) {
			ScrollEffect effect;
			(effect = this.label).phase = 0;
			effect.unregister();
			this.label.reset();
		}

		super.layoutBoxes();
	}
}
