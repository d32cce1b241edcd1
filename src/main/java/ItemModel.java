/**
 * Model subtype that adds no members of its own.
 */
public final class ItemModel extends Model {
}
