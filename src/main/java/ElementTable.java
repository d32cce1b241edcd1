import java.util.Vector;

/** Hash table whose buckets are kept in a Vector; each entry collects strings. */
public final class ElementTable extends HashTableBase
{
	/** Buckets indexed by hash position. */
	public Vector elements;


	public ElementTable(int n)
	{
		super(n);
		// The vector is grown to capacity and every slot set to null so getBucket can index any
		// position.
		Vector v = new Vector(0, 32);
		elements = v;
		v.setSize(capacity);
		for (int i = 0; i < capacity; i++)
		{
			setBucket(null, i);
		} // end for
	}


	/** Clears all buckets and drops the bucket vector. */
	public final void reset()
	{
		super.reset();
		// After reset the table has no bucket storage; bucket access then fails until a new table
		// is built.
		elements = null;
	}


	/** Creates the entry for the key on first access and appends the value. */
	public final void addItem(int key, CString name)
	{
		// Duplicate keys share one entry, so names accumulate under it.
		TableEntry entry = (TableEntry) getOrAdd(key, true);
		entry.strings.append(name);
	}


	public final IndexedNode createEntry(int key)
	{
		return new TableEntry(key);
	}


	public final IndexedNode getBucket(int pos)
	{
		return (TableEntry) elements.elementAt(pos);
	}


	public final void setBucket(IndexedNode node, int pos)
	{
		elements.setElementAt((TableEntry) node, pos);
	}
}
