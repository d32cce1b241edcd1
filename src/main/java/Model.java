public abstract class Model {

    public Codec[] tiles = null;

    public Codec active;

    public boolean visible;
}
