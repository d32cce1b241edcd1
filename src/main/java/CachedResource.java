/** Resource that loads its bytes through a pooled reader and keeps them. */
public final class CachedResource extends Handler
{
	/** Loaded bytes, or null until loading has finished. */
	public byte[] data;
	private AbstractScene reader;


	/** Opens a reader for the given id from the pool. */
	public CachedResource(int id, ObjectPool pool)
	{
		super(id, pool);
		data = null;
		reader = pool.createResource(4, id);
	}


	/** True once the bytes are loaded. */
	public final boolean isReady()
	{
		return data != null;
	}


	/** Advances the reader and, once it is done, copies its bytes and releases it. */
	public final void begin()
	{
		// Does nothing once loaded or after the reader is released.
		if (!isReady() && (reader != null))
		{
			reader.begin();
			if (reader.isReady())
			{
				IntHolder stream = reader.childList;
				// Rewinds the buffer so its leading length is read first.
				stream.position = 0;
				stream = reader.childList;
				int length = RecordCache.readInt(stream);
				byte[] out = new byte[length];
				stream.read(out, length);
				data = out;
				// The reader goes back to its pool as soon as the bytes are copied.
				releaseReader();
			} // end if
		} // end if
	}


	/** Releases the reader and discards the loaded bytes. */
	public final void end()
	{
		releaseReader();
		data = null;
	}


	private void releaseReader()
	{
		if (reader != null)
		{
			AbstractScene dl = reader;
			if (dl != null)
			{
				// Returns the reader to the pool that created it.
				dl.owner.recycle(dl);
			} // end if
			reader = null;
		} // end if
	}
}
