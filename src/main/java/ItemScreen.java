/**
 * Scene with a row list. list is the first ItemList of the scene's layout, savedIndex the row
 * selected again on return, and title the animation track of the title.
 */
public class ItemScreen extends CommonBase {
    public ItemList list;
    public int savedIndex;
    public List title;

    public ItemScreen() {
        super(22, 688149);
    }

    public void link() {
        super.link();
        this.title = (List)this.resource.asset.nextValue(2);
        Container content = this.getChildWidget();
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChild(i) instanceof ItemList) {
                this.list = (ItemList)content.getChild(i);
                break;
            }
        }
    }

    public void onLeave() {
        if (this.list != null) {
            this.savedIndex = this.list.cursor;
        }

        super.onLeave();
    }
}
