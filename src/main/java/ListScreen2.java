/** Screen that loads a header image and a data panel and shows them stacked. */
public final class ListScreen2 extends TimedActor
{
	private int headerId;
	private int channel;
	private SpriteItem header;
	private SoundLoader headerLoader;
	private SpriteItem infoPanel;
	private DownloadTask panelLoader;


	/** Sets up the screen at a fixed 240x304 size, initially hidden. */
	public ListScreen2(int id, int headerId, int channel)
	{
		super(id);
		this.headerId = headerId;
		this.channel = channel;
		schedule(id, headerId, channel);
		modal = true;
		// Size is fixed regardless of the loaded content.
		setSize((short) 240, (short) 304);
		setVisible(false);
	}


	/** Places the header centered above the data panel and shows the screen. */
	public final void suspend()
	{
		super.suspend();
		if (header == null)
		{
			header = new SpriteItem();
		} // end if
		Sprite headerSprite = headerLoader.header;
		short headerWidth = headerSprite.width;
		short headerHeight = headerSprite.height;
		header.setSize(headerWidth, headerHeight);
		header.setTarget(headerSprite);
		header.setParent(this);
		// The header is centered horizontally and raised 15 above the top.
		short offset = (short) ((width - headerWidth) / 2);
		header.setPosition(offset, (short) -15);
		if (infoPanel == null)
		{
			infoPanel = new SpriteItem();
		} // end if
		Drag panel = infoPanel;
		Sprite panelSprite = panelLoader.result;
		// Suspended keeps the panel at width 240 rather than its image width.
		infoPanel.suspended = true;
		panel.setSize((short) 240, panelSprite.height);
		infoPanel.setTarget(panelSprite);
		infoPanel.setParent(this);
		// The panel starts 15 above the header's bottom, matching the header's raised position.
		offset = (short) (headerHeight - 15);
		infoPanel.setPosition((short) 0, offset);
		setVisible(true);
	}


	/** Starts loading the header and the data panel. */
	public final void activate()
	{
		super.activate();
		headerLoader = new SoundLoader
		(
				headerId,
				channel,
				((GameScreen2) Compression.app.canvasState).tween
		);
		headerLoader.begin();
		// The panel loader needs the first loader's payload, so it is built after headerLoader.begin.
		panelLoader = new DownloadTask
		(
				headerLoader.payload,
				((GameScreen2) Compression.app.canvasState).tween
		);
		panelLoader.begin();
		RecordCache.releaseAll();
	}


	/** True once the base screen and both loaders are ready. */
	public final boolean isReady()
	{
		boolean ready = super.isReady();
		if (ready)
		{
			ready = headerLoader != null && headerLoader.isReady();
		} // end if
		if (ready)
		{
			ready = panelLoader != null && panelLoader.isReady();
		} // end if
		return ready;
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
		if (header != null)
		{
			header.setParent((Container) null);
			header.setTarget((Sprite) null);
			header = null;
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
		if (panelLoader != null)
		{
			// Each loader is ended and unlinked from its owner before the field is dropped.
			Handler loader = panelLoader;
			if (loader != null)
			{
				if (loader != null)
				{
					loader.end();
					loader.owner = null;
				} // end if
			} // end if
			panelLoader = null;
		} // end if
		if (headerLoader != null)
		{
			Handler loader = headerLoader;
			if (loader != null)
			{
				if (loader != null)
				{
					loader.end();
					loader.owner = null;
				} // end if
			} // end if
			headerLoader = null;
		} // end if
	}
}
