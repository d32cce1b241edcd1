/** Base class for items that carry a name. */
public abstract class NamedItem
{
	/** Identifier name of the item. */
	public CString name;


	public NamedItem()
	{
		// Each item starts with its own empty name.
		name = new CString((char) 0);
	}
}
