public class TimedPanel extends Widget
{
	private int remaining;

	public void onEnter()	{
		super.onEnter();

		// Only a panel with time left is added to the animations.
		if(this.remaining > 0)	{
			Compression.app.canvasState.queue.add(this);
		}

		this.getChildWidget().setVisible(true);
		rightSlider.setState(-1, 0);
		leftSlider.setState(-1, 0);
	}

	public final void onTick(int elapsed, int delta)	{
		// Counts delta off the 3000 start; at zero or below the panel detaches and reports -87.
		this.remaining -= delta;
		if(this.remaining <= 0)	{
			this.unregister();
			this.checkPermission(-87);
		}

	}

	public final boolean onAction(int action)	{
		return super.onAction(action);
	}

	public TimedPanel(int kind, int resourceId)	{
		super(kind, resourceId);
		this.remaining = 3000;
		this.flags |= 1;
	}
}
