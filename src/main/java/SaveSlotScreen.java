import java.util.Vector;

import javax.microedition.rms.RecordStore;

/** Save-slot screen: lists the on-disk save records in a scrollable card list. */
public final class SaveSlotScreen extends ItemScreen
{
	private List slides;
	private List cursor;
	private short visibleCount;
	private int slideEnd;


	/** Builds the save list from the record stores on first entry. */
	public final void link()
	{
		super.link();
		cursor = (List) resource.asset.nextValue(3);
		SortedItemList saves = ((GameScreen2) Compression.app.canvasState).primaryList;
		// The list is built only while empty, so later entries reuse the loaded saves.
		if (saves.items.size() == 0)
		{
			CString name = new CString((char) 0);
			CString trimmed = new CString((char) 0);
			String[] storeNames = RecordStore.listRecordStores();
			Vector names = new Vector(0, 32);
			if (storeNames != null)
			{
				for (int i = 0; i < storeNames.length; i++)
				{
					names.insertElementAt(RecordCache.fromString(storeNames[i]), i);
				} // end for
			} // end if
			Vector slotNames = new Vector(0, 32);
			// The suffix bytes are compared from the end backward: suffix[0] against the last byte,
			// suffix[1] against the one before.
			byte[] suffix = new byte[2];
			suffix[0] = (byte) 48;
			suffix[1] = (byte) 95;
			// Keep store names ending in "_0"; cut that suffix and a leading '/'
			for (int i = 0; i < names.size(); i++)
			{
				name = (CString) names.elementAt(i);
				trimmed = name;
				int length = RecordCache.stringLength(name.data);
				// Names of two bytes or fewer are skipped, so a bare suffix never yields an empty
				// name.
				if (length > 2)
				{
					boolean b = true;
					for (int j = 0; (j < 2) && b; j++)
					{
						if (name.data[length - j - 1] != suffix[j])
						{
							b = false;
						} // end if
					} // end for
					if (b)
					{
						// Terminating at length-2 removes the two-byte suffix in place.
						name.data[length - 2] = (byte) 0;
						if (name.data[0] == 47)
						{
							trimmed = name.substring(1, -1);
						} // end if
						slotNames.addElement(new CString(trimmed));
					} // end if
				} // end if
			} // end for
			int n = slotNames.size();
			saves.items.ensureCapacity(n);
			for (int i = 0; i < n; i++)
			{
				CString str = (CString) slotNames.elementAt(i);
				trimmed = new CString(str.data);
				// The remaining name must be a decimal number; any other store ending the same way
				// makes parseInt throw.
				RecordCache.tryLoadRecord
				(
						Integer.parseInt
						(
								RecordCache.toJavaString
								(
										trimmed,
										0,
										RecordCache.stringLength(trimmed.data)
								)
						),
						saves
				);
			} // end for
			TextSpan entry = new TextSpan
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
			saves.add(entry);
			entry = new TextSpan
			(
					0,
					2,
					RecordCache.readRecordString(688149, 6),
					RecordCache.readRecordString(688149, 7),
					270,
					false,
					0
			);
			saves.add(entry);
		} // end if
	}


	/** Lays out the list and builds the slide-in animations for the fully visible rows. */
	public final void onEnter()
	{
		super.onEnter();
		title.moveTo(0, -27);
		// When the check fails the type-18 row is removed; if no such row exists rowIndex stays -1.
		if (!((GameScreen2) Compression.app.canvasState).party.recordSets[0].getSlot(3).hasData)
		{
			int rowIndex = -1;
			for (int i = 0; i < list.count; i++)
			{
				if (list.getItem(i).mode == 18)
				{
					rowIndex = i;
					break;
				} // end if
			} // end for
			RecordCache.removeAt(list, rowIndex);
		} // end if
		RecordCache.layoutGroup(list, savedIndex);
		list.setEnabled(true);
		KeyMapper2 board = ((GameScreen2) Compression.app.canvasState).keyLayout;
		board.setMode(1);
		slides = new List();
		visibleCount = (short) 0;
		slideEnd = 0;
		for (int i = 0; i < list.count; i++)
		{
			Drag row = list.getItem(i);
			short rowTop = row.getScreenY();
			short listTop = list.getScreenY();
			short rowBottom = (short) (row.getScreenY() + row.height);
			short listBottom = (short) (list.getScreenY() + list.height);
			// Only rows lying wholly inside the list's visible span get an animation.
			if ((rowTop >= listTop) && (rowBottom <= listBottom))
			{
				visibleCount = (short) (visibleCount + 1);
				int[] values = new int[2];
				short[] params = RecordCache.makeShortArray((short) 4);
				params[5] = (short) 1;
				values[0] = -row.width;
				values[1] = row.y;
				Compression.normalizeStore(0, 0, values, params);
				Compression.normalizeStore(1, 0, values, params);
				values[0] = row.x + 12;
				// Each visible row starts 167 later than the previous; its third key comes 50
				// earlier, so the second row keys at 284 and 334.
				Compression.normalizeStore(2, visibleCount * 167 - 50, values, params);
				values[0] = row.x;
				Compression.normalizeStore(3, visibleCount * 167, values, params);
				Interpolator tween = new Interpolator();
				tween.setTarget(row, tween.index);
				tween.params = params;
				tween.setTarget(tween.parent, 1);
				slides.add(tween);
			} // end if
		} // end for
		// The last visible row ends at count times 167, which is the value the blocking checks
		// wait for.
		slideEnd = visibleCount * 167;
	}


	/** Adds the cursor and the row animations to the scene queue. */
	public final void onStart()
	{
		Compression.app.canvasState.queue.add(cursor);
		cursor.finished = false;
		Compression.app.canvasState.queue.add(slides);
		slides.finished = false;
		slides.moveTo(0, 0);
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
		releaseSlides();
		slides = new List();
		visibleCount = (short) 0;
		slideEnd = 0;
		for (int i = 0; i < list.count; i++)
		{
			Drag row = list.getItem(i);
			short rowTop = row.getScreenY();
			short listTop = list.getScreenY();
			short rowBottom = (short) (row.getScreenY() + row.height);
			short listBottom = (short) (list.getScreenY() + list.height);
			if ((rowTop >= listTop) && (rowBottom <= listBottom))
			{
				visibleCount = (short) (visibleCount + 1);
				int[] values = new int[2];
				short[] params = RecordCache.makeShortArray((short) 4);
				params[5] = (short) 1;
				values[0] = row.x;
				values[1] = row.y;
				Compression.normalizeStore(0, 0, values, params);
				Compression.normalizeStore(1, 0, values, params);
				values[0] = row.x + 12;
				Compression.normalizeStore(2, visibleCount * 167 - 50, values, params);
				// Exit keys mirror the entry ones: from the row's position out to minus its width.
				values[0] = -row.width;
				Compression.normalizeStore(3, visibleCount * 167, values, params);
				Interpolator tween = new Interpolator();
				tween.setTarget(row, tween.index);
				tween.params = params;
				tween.setTarget(tween.parent, 1);
				slides.add(tween);
			} // end if
		} // end for
		slideEnd = visibleCount * 167;
		slides.finished = false;
		Compression.app.canvasState.queue.add(slides);
	}


	/** True once the row animations have finished; then detaches the cursor and the rows. */
	public final boolean isBlocking()
	{
		// Detaches the cursor and rows only once, when the animations end.
		if (slides.time >= slideEnd)
		{
			cursor.unregister();
			slides.unregister();
			return true;
		} // end if
		return false;
	}


	/** True once the row animations have finished and the cursor is back at the top. */
	public final boolean canClose()
	{
		// Closing also waits for the reversed cursor to return to offset zero or below.
		if ((slides.time >= slideEnd) && (cursor.time <= 0))
		{
			cursor.unregister();
			slides.unregister();
			return true;
		} // end if
		return false;
	}


	/** Detaches the screen and releases the cursor, the animations and the list items. */
	public final void onLeave()
	{
		unregister();
		if (cursor != null)
		{
			// Detached only when still queued.
			if (Compression.app.canvasState.queue.contains(cursor))
			{
				cursor.unregister();
			} // end if
		} // end if
		cursor = null;
		releaseSlides();
		if (list != null)
		{
			for (int i = 0; i < list.count; i++)
			{
				RecordCache.stopCaption(list.getItem(i));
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
			return ((GameScreen2) Compression.app.canvasState).party.recordSets[0].isSet(1);
		} // end if
		return super.canHandle(code);
	}


	private void releaseSlides()
	{
		if (slides != null)
		{
			if (Compression.app.canvasState.queue.contains(slides))
			{
				slides.unregister();
			} // end if
			slides.time = 0;
			slides.finished = true;
			// Removed from the last one, as each removal shifts the later children down.
			for (int i = slides.children.size() - 1; i >= 0; i--)
			{
				Interpolator it = (Interpolator) slides.children.elementAt(i);
				slides.remove(it);
			} // end for
			slides = null;
		} // end if
	}
}
