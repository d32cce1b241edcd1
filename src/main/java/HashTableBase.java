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
		for (int i = 0; i < capacity; i++)
		{
			IndexedNode node = getBucket(i);
			if (node != null)
			{
				while (node != null)
				{
					IndexedNode next = node.next;
					// Each link is cut so the nodes no longer chain to each other.
					node.next = null;
					node = next;
				} // end while
				setBucket(null, i);
			} // end if
		} // end for
		size = 0;
	}


	/** Finds the entry for the id, creating and linking a new one when it is absent and create is set. */
	public final IndexedNode getOrAdd(int id, boolean create)
	{
		// Negative ids give a negative index, and zero capacity divides by zero.
		int idx = id % capacity;
		IndexedNode cur = getBucket(idx);
		IndexedNode prev = null;
		boolean matched = false;
		for (; cur != null; cur = cur.next)
		{
			if (cur.key == id)
			{
				matched = true;
				break;
			} // end if
			prev = cur;
		} // end for
		if (!matched && create)
		{
			IndexedNode added = createEntry(id);
			if (prev != null)
			{
				// New entries go at the chain's tail, after the last node scanned.
				prev.next = added;
			}
			else
			{
				setBucket(added, idx);
			} // end if
			cur = added;
			size++;
		} // end if
		return cur;
	}


	public abstract IndexedNode createEntry(int key);

	public abstract IndexedNode getBucket(int pos);

	public abstract void setBucket(IndexedNode node, int pos);
}
