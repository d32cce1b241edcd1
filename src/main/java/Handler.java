// =============================================================
// Handler -- abstract base holding an id and its owning pool.
// Subclasses implement isReady() / begin() / end().
// =============================================================
public abstract class Handler
{
    public ObjectPool owner;
    public int id;

    public Handler(int id_, ObjectPool owner_)
    {
        owner = owner_;
        id = id_;
    }

    public abstract boolean isReady();

    public abstract void begin();

    public abstract void end();
}
