/**
 * SlotMenu that passes id 458766 to both its superclass and schedule, and reports type id 21 and
 * confirm key -74.
 */
public final class TitleScene extends SlotMenu {

    public TitleScene() {
        super(458766);
        this.schedule(458766, 0, 0);
    }

    @Override
    public final int getTypeId() {
        return 21;
    }

    @Override
    public final int getConfirmKey() {
        return -74;
    }
}
