/**
 * Holds an array of codecs, the active codec and a visibility flag.
 */
public abstract class Model {

    public Codec[] modes = null;

    public Codec active;

    public boolean visible;
}
