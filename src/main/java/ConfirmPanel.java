public final class ConfirmPanel extends BaseScreen
{
	public Widget target;
	public boolean hasTitle;
	public int confirmKey;

	public final void reset()	{
		// The target is kept before reset and then told the confirm key.
		Widget previous = this.target;
		previous.invalidate();
		super.reset();
		previous.checkPermission(this.confirmKey);
		this.target = null;
	}

	public final void layoutItems()	{
		if(this.hasTitle)	{
			super.layoutItems();
		}

	}

	public final boolean checkPermission(int key)	{

		boolean handled = false;

		if(this.phase != 4)	{
			// Only a selection that matches in phase 2 moves to phase 3; anything else goes to the
			// superclass.
			if(this.phase == 2 && key == this.confirmKey)	{

				layoutBoxes();

				phase = 3;
				handled = true;
			}
		}

		return handled || super.checkPermission(key);
	}

	public final void layoutAll()	{
		super.layoutAll();
		RecordCache.layoutRow(this.list);
		this.adjustFooter();
	}

	public final short getTopMargin()	{
		// With a title, the rows go below the title's inner border (layoutItems builds it at y 15).
		return (short)(this.hasTitle? this.titleGroup.height + 15: 15);
	}

	public final int getTypeId()	{
		return 31;
	}

	public ConfirmPanel()	{
		super(425997);
		this.confirmKey = 0;
		this.schedule(425997, 0, 0);
	}
}
