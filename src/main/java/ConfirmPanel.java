public final class ConfirmPanel extends BaseScreen
{
	public Widget target;
	public boolean confirmed;
	public int selectedIndex;

	public final void reset()	{
		// The target is kept before reset and then told the selected index.
		Widget previous = this.target;
		previous.invalidate();
		super.reset();
		previous.checkPermission(this.selectedIndex);
		this.target = null;
	}

	public final void layoutItems()	{
		if(this.confirmed)	{
			super.layoutItems();
		}

	}

	public final boolean checkPermission(int arg)	{

		boolean handled = false;

		if(this.phase != 4)	{
			// Only a selection that matches in phase 2 moves to phase 3; anything else goes to the
			// superclass.
			if(this.phase == 2 && arg == this.selectedIndex)	{

				layoutBoxes();

				phase = 3;
				handled = true;
			}
		}

		return handled || super.checkPermission(arg);
	}

	public final void layoutAll()	{
		super.layoutAll();
		RecordCache.layoutRow(this.list);
		this.adjustFooter();
	}

	public final short getMarginLeft()	{
		// When confirmed, the rows go below the title's inner border (layoutItems builds it at y 15).
		return (short)(this.confirmed? this.titleGroup.height + 15: 15);
	}

	public final int getTypeId()	{
		return 31;
	}

	public ConfirmPanel()	{
		super(425997);
		this.selectedIndex = 0;
		this.schedule(425997, 0, 0);
	}
}
