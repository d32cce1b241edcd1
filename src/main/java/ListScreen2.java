/** Screen that loads a header image and a data panel and shows them stacked. */
public final class ListScreen2 extends TimedActor
{
	private int mode;
	private int level;
	private SpriteItem background;
	private SoundLoader list;
	private SpriteItem infoPanel;
	private DownloadTask dataPanel;


	/** Sets up the screen at a fixed 240x304 size, initially hidden. */
	public ListScreen2(int fn, int lbl, int ii)
	{
		super(fn);
		mode = lbl;
		level = ii;
		schedule(fn, lbl, ii);
		modal = true;
		// Size is fixed regardless of the loaded content.
		setSize((short) 240, (short) 304);
		setVisible(false);
	}


	/** Places the header centered above the data panel and shows the screen. */
	public final void suspend()
	{
		super.suspend();
		if (background == null)
		{
			background = new SpriteItem();
		} // end if
		Sprite spn = list.header;
		short nw = spn.width;
		short nh = spn.height;
		background.setSize(nw, nh);
		background.setTarget(spn);
		background.setParent(this);
		// The header is centered horizontally and raised 15 above the top.
		short sx = (short) ((width - nw) / 2);
		background.setPosition(sx, (short) -15);
		if (infoPanel == null)
		{
			infoPanel = new SpriteItem();
		} // end if
		Drag dg = infoPanel;
		Sprite sp1 = dataPanel.result;
		// Suspended keeps the panel at width 240 rather than its image width.
		infoPanel.suspended = true;
		dg.setSize((short) 240, sp1.height);
		infoPanel.setTarget(sp1);
		infoPanel.setParent(this);
		// The panel starts 15 above the header's bottom, matching the header's raised position.
		sx = (short) (nh - 15);
		infoPanel.setPosition((short) 0, sx);
		setVisible(true);
	}


	/** Starts loading the header and the data panel. */
	public final void activate()
	{
		super.activate();
		list = new SoundLoader
		(
				mode,
				level,
				((GameScreen2) Compression.app.canvasState).tween
		);
		list.begin();
		// The panel loader needs the first loader's payload, so it is built after list.begin.
		dataPanel = new DownloadTask
		(
				list.payload,
				((GameScreen2) Compression.app.canvasState).tween
		);
		dataPanel.begin();
		RecordCache.releaseAll();
	}


	/** True once the base screen and both loaders are ready. */
	public final boolean isReady()
	{
		boolean b = super.isReady();
		if (b)
		{
			b = list != null && list.isReady();
		} // end if
		if (b)
		{
			b = dataPanel != null && dataPanel.isReady();
		} // end if
		return b;
	}


	/** Releases both loaders. */
	public final void reset()
	{
		releasePanels();
		super.reset();
	}


	public final void dispose()
	{
		if (infoPanel != null)
		{
			infoPanel.setParent((Container) null);
			infoPanel.setTarget((Sprite) null);
			infoPanel = null;
		} // end if
		if (background != null)
		{
			background.setParent((Container) null);
			background.setTarget((Sprite) null);
			background = null;
		} // end if
		releasePanels();
		super.dispose();
	}


	/** Priority of this screen. */
	public final int getTypeId()
	{
		return 33;
	}


	public final void finish()
	{
		super.finish();
	}


	private void releasePanels()
	{
		if (dataPanel != null)
		{
			// Each loader is ended and unlinked from its owner before the field is dropped.
			Handler dt = dataPanel;
			if (dt != null)
			{
				if (dt != null)
				{
					dt.end();
					dt.owner = null;
				} // end if
			} // end if
			dataPanel = null;
		} // end if
		if (list != null)
		{
			Handler sl = list;
			if (sl != null)
			{
				if (sl != null)
				{
					sl.end();
					sl.owner = null;
				} // end if
			} // end if
			list = null;
		} // end if
	}
}
