// =============================================================
// SimpleView -- screen variant with type id 5 and a span of 2.
// =============================================================
public final class SimpleView extends MenuScreen2
{
    public SimpleView(int id)
    {
        super(id);
        schedule(id, 0, 0);
    }

    public final int getTypeId()
    {
        return 5;
    }

    public final int getSpan()
    {
        return 2;
    }
}
