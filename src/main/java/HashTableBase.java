/** Chained hash table; subclasses supply bucket storage and entry creation. */
public abstract class HashTableBase
{
	public int size;
	public int capacity;


	public HashTableBase(int n)
	{
		// Capacity is 125 percent of n for a load factor near 0.8, so 80 gives 100 and n below 1
		// gives zero.
		capacity = (n * 100) / 80;
	}


	public void reset()
	{
		clear();
	}


	/** Unlinks every chain, empties all buckets and resets the size. */
	public final void clear()
	{
		for (int i0 = 0; i0 < capacity; i0++)
		{
			IndexedNode o = getBucket(i0);
			if (o != null)
			{
				while (o != null)
				{
					IndexedNode os = o.next;
					// Each link is cut so the nodes no longer chain to each other.
					o.next = null;
					o = os;
				} // end while
				setBucket(null, i0);
			} // end if
		} // end for
		size = 0;
	}


	/** Finds the entry for the id, creating and linking a new one when it is absent and mk is set. */
	public final IndexedNode getOrAdd(int id, boolean mk)
	{
		// Negative ids give a negative index, and zero capacity divides by zero.
		int idx = id % capacity;
		IndexedNode cur = getBucket(idx);
		IndexedNode prev = (IndexedNode) null;
		boolean matched = false;
		for (; cur != null; cur = cur.next)
		{
			boolean b = cur.key == id;
			if (b)
			{
				matched = true;
				break;
			} // end if
			prev = cur;
		} // end for
		if (!matched && mk)
		{
			IndexedNode bb = createEntry(id);
			if (prev != null)
			{
				// New entries go at the chain's tail, after the last node scanned.
				prev.next = bb;
			}
			else
			{
				setBucket(bb, idx);
			} // end if
			cur = bb;
			size++;
		} // end if
		return cur;
	}


	public abstract IndexedNode createEntry(int n);

	public abstract IndexedNode getBucket(int i);

	public abstract void setBucket(IndexedNode n, int i);
}
