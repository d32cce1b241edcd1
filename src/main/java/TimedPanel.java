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

	public final void onTick(int arg0, int arg1)	{
		// Counts arg1 off the 3000 start; at zero or below the panel detaches and reports -87.
		this.remaining -= arg1;
		if(this.remaining <= 0)	{
			this.register();
			this.checkPermission(-87);
		}

	}

	public final boolean onAction(int param1)	{
		return super.onAction(param1);
	}

	public TimedPanel(int arg0, int arg1)	{
		super(arg0, arg1);
		this.remaining = 3000;
		this.flags |= 1;
	}
}
