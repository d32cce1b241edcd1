/**
 * Pool screen type 1: a plain box with no content of its own.
 */
public class Overlay extends BattleScreen2 {
    public Overlay(int id) {
        super(id);
        // Like the other pool screens, it schedules itself with its id.
        this.schedule(id, 0, 0);
    }

    public int getTypeId() {
        return 1;
    }
}
