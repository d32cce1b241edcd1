import java.util.Vector;

import javax.microedition.rms.RecordStore;

/** Save-slot screen: lists the on-disk save records in a scrollable card list. */
public final class SaveSlotScreen extends ItemScreen
{
	private List items;
	private List cursor;
	private short selected;
	private int maxScroll;


	/** Builds the save list from the record stores on first entry. */
	public final void link()
	{
		super.link();
		cursor = (List) resource.asset.nextValue(3);
		SortedItemList ol = ((GameScreen2) Compression.app.canvasState).primaryList;
		// The list is built only while empty, so later entries reuse the loaded saves.
		if (ol.items.size() == 0)
		{
			CString e1 = new CString((char) 0);
			CString e2 = new CString((char) 0);
			String[] s1 = RecordStore.listRecordStores();
			Vector v1 = new Vector(0, 32);
			if (s1 != null)
			{
				for (int i = 0; i < s1.length; i++)
				{
					v1.insertElementAt(RecordCache.fromString(s1[i]), i);
				} // end for
			} // end if
			Vector v0 = new Vector(0, 32);
			// The suffix bytes are compared from the end backward: ba[0] against the last byte,
			// ba[1] against the one before.
			byte[] ba = new byte[2];
			ba[0] = (byte) 48;
			ba[1] = (byte) 95;
			// Keep store names ending in "_0"; cut that suffix and a leading '/'
			for (int i = 0; i < v1.size(); i++)
			{
				e1 = (CString) v1.elementAt(i);
				e2 = e1;
				int l = RecordCache.stringLength(e1.data);
				// Names of two bytes or fewer are skipped, so a bare suffix never yields an empty
				// name.
				if (l > 2)
				{
					boolean b = true;
					for (int j = 0; (j < 2) && b; j++)
					{
						if (e1.data[l - j - 1] != ba[j])
						{
							b = false;
						} // end if
					} // end for
					if (b)
					{
						// Terminating at l-2 removes the two-byte suffix in place.
						e1.data[l - 2] = (byte) 0;
						if (e1.data[0] == 47)
						{
							e2 = e1.substring(1, -1);
						} // end if
						v0.addElement(new CString(e2));
					} // end if
				} // end if
			} // end for
			int n = v0.size();
			ol.items.ensureCapacity(n);
			for (int i = 0; i < n; i++)
			{
				CString str = (CString) v0.elementAt(i);
				e2 = new CString(str.data);
				// The remaining name must be a decimal number; any other store ending the same way
				// makes parseInt throw.
				RecordCache.tryLoadRecord
				(
						Integer.parseInt
						(
								RecordCache.toJavaString
								(
										e2,
										0,
										RecordCache.stringLength(e2.data)
								)
						),
						ol
				);
			} // end for
			TextSpan lc = new TextSpan
			(
					0,
					1,
					RecordCache.readRecordString
					(
							688149,
							4
					),
					RecordCache.readRecordString
					(
							688149,
							5
					),
					277,
					false,
					0
			);
			// Two fixed entries are appended after the loaded saves.
			ol.add(lc);
			lc = new TextSpan
			(
					0,
					2,
					RecordCache.readRecordString(688149, 6),
					RecordCache.readRecordString(688149, 7),
					270,
					false,
					0
			);
			ol.add(lc);
		} // end if
	}


	/** Lays out the list and builds the slide-in animations for the fully visible rows. */
	public final void onEnter()
	{
		super.onEnter();
		title.moveTo(0, -27);
		// When the check fails the type-18 row is removed; if no such row exists k stays -1.
		if (!((GameScreen2) Compression.app.canvasState).party.screens[0].getSlot(3).hasData)
		{
			int k = -1;
			for (int i = 0; i < list.count; i++)
			{
				if (list.getItem(i).mode == 18)
				{
					k = i;
					break;
				} // end if
			} // end for
			RecordCache.removeAt((ItemList) list, k);
		} // end if
		RecordCache.layoutGroup(list, savedIndex);
		list.setEnabled(true);
		KeyMapper2 c = ((GameScreen2) Compression.app.canvasState).board;
		c.setMode(1);
		items = new List();
		selected = (short) 0;
		maxScroll = 0;
		for (int i = 0; i < list.count; i++)
		{
			Drag d = list.getItem(i);
			short sx = d.getScreenY();
			short sx0 = list.getScreenY();
			short sx1 = (short) (d.getScreenY() + d.height);
			short sx2 = (short) (list.getScreenY() + list.height);
			// Only rows lying wholly inside the list's visible span get an animation.
			if ((sx >= sx0) && (sx1 <= sx2))
			{
				selected = (short) (selected + 1);
				int[] sa = new int[2];
				short[] arr = RecordCache.makeShortArray((short) 4);
				arr[5] = (short) 1;
				sa[0] = -d.width;
				sa[1] = d.y;
				Compression.normalizeStore(0, 0, sa, arr);
				Compression.normalizeStore(1, 0, sa, arr);
				sa[0] = d.x + 12;
				// Each visible row starts 167 later than the previous; its third key comes 50
				// earlier, so the second row keys at 284 and 334.
				Compression.normalizeStore((int) 2, (int) (selected * 167) - 50, sa, arr);
				sa[0] = d.x;
				Compression.normalizeStore((int) 3, (int) (selected * 167), sa, arr);
				Interpolator p = new Interpolator();
				p.setTarget(d, p.index);
				p.params = arr;
				p.setTarget(p.parent, 1);
				items.add(p);
			} // end if
		} // end for
		// The last visible row ends at count times 167, which is the value the blocking checks
		// wait for.
		maxScroll = selected * 167;
	}


	/** Adds the cursor and the row animations to the scene queue. */
	public final void onStart()
	{
		Compression.app.canvasState.queue.add(cursor);
		cursor.finished = false;
		Compression.app.canvasState.queue.add(items);
		items.finished = false;
		items.moveTo(0, 0);
	}


	/** Reverses the cursor and builds the slide-out animations for the fully visible rows. */
	public final void onStop()
	{
		Compression.app.canvasState.queue.add(this);
		Compression.app.canvasState.queue.add(cursor);
		// Negating the velocity plays the cursor animation backward for the exit.
		cursor.velocity = -cursor.velocity;
		cursor.finished = false;
		// Clears the entry animations before the exit ones replace them.
		rebuildItems();
		items = new List();
		selected = (short) 0;
		maxScroll = 0;
		for (int i = 0; i < list.count; i++)
		{
			Drag d = list.getItem(i);
			short sx = d.getScreenY();
			short sx0 = list.getScreenY();
			short sx1 = (short) (d.getScreenY() + d.height);
			short sx2 = (short) (list.getScreenY() + list.height);
			if ((sx >= sx0) && (sx1 <= sx2))
			{
				selected = (short) (selected + 1);
				int[] sa = new int[2];
				short[] arr = RecordCache.makeShortArray((short) 4);
				arr[5] = (short) 1;
				sa[0] = d.x;
				sa[1] = d.y;
				Compression.normalizeStore(0, 0, sa, arr);
				Compression.normalizeStore(1, 0, sa, arr);
				sa[0] = d.x + 12;
				Compression.normalizeStore((int) 2, (int) (selected * 167) - 50, sa, arr);
				// Exit keys mirror the entry ones: from the row's position out to minus its width.
				sa[0] = -d.width;
				Compression.normalizeStore((int) 3, (int) (selected * 167), sa, arr);
				Interpolator p = new Interpolator();
				p.setTarget(d, p.index);
				p.params = arr;
				p.setTarget(p.parent, 1);
				items.add(p);
			} // end if
		} // end for
		maxScroll = selected * 167;
		items.finished = false;
		Compression.app.canvasState.queue.add(items);
	}


	/** True once the row animations have finished; then detaches the cursor and the rows. */
	public final boolean isBlocking()
	{
		// Detaches the cursor and rows only once, when the animations end.
		if (items.time >= maxScroll)
		{
			cursor.register();
			items.register();
			return true;
		} // end if
		return false;
	}


	/** True once the row animations have finished and the cursor is back at the top. */
	public final boolean canClose()
	{
		// Closing also waits for the reversed cursor to return to offset zero or below.
		if ((items.time >= maxScroll) && (cursor.time <= 0))
		{
			cursor.register();
			items.register();
			return true;
		} // end if
		return false;
	}


	/** Detaches the screen and releases the cursor, the animations and the list items. */
	public final void onLeave()
	{
		register();
		if (cursor != null)
		{
			// Detached only when still queued.
			if (Compression.app.canvasState.queue.contains(cursor))
			{
				cursor.register();
			} // end if
		} // end if
		cursor = null;
		rebuildItems();
		if (list != null)
		{
			for (int i = 0; i < list.count; i++)
			{
				RecordCache.clearLayer(list.getItem(i));
			} // end for
			Compression.clearItems(list);
			// Count is reset after the items are released so the list cannot revisit them.
			list.count = 0;
		} // end if
		super.onLeave();
	}


	/** Query 0 is answered from the party state; others go to the base class. */
	public final boolean canHandle(int code)
	{
		if (code == 0)
		{
			return ((GameScreen2) Compression.app.canvasState).party.screens[0].isSet(1);
		} // end if
		return super.canHandle(code);
	}


	private void rebuildItems()
	{
		if (items != null)
		{
			if (Compression.app.canvasState.queue.contains(items))
			{
				items.register();
			} // end if
			items.time = 0;
			items.finished = true;
			// Removed from the last one, as each removal shifts the later children down.
			for (int i = items.children.size() - 1; i >= 0; i--)
			{
				Interpolator it = (Interpolator) items.children.elementAt(i);
				items.remove(it);
			} // end for
			items = null;
		} // end if
	}
}
