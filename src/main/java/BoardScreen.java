public class BoardScreen extends FormScreen {

	public BoardScreen() {
		super(425997);
		this.configure(425997, 0, 0);
	}

	public final int getTypeId() {
		return 11;
	}
	
	/**
	 * Key -84 is stored as the selection, dismisses the screen and moves to phase 3. Other keys go
	 * to the superclass.
	 */
	public boolean handleKey(int key) {
		boolean handled = false;
		if(key == -84) {
			this.selection = key;
			this.dismiss();
			this.phase = 3;
			handled = true;
		}

		if(!handled) {
			handled = super.handleKey(key);
		}

		return handled;
	}

	public final void setup(Widget dialog, Container container, int index, int messageId) {
		this.pendingDialog = dialog;
		this.items.setSelected(index);
		this.setContent(container);
		this.onMessage(Utils.readRecordString(1146915, messageId));
	}

	/**
	 * Every item gets a sprite child, even when frameIndex is -1; layoutAll and dispose rely on
	 * that.
	 */
	public final void addLabel(CString text, int frameIndex) {
		ToggleButton item = this.createItem(text, 17);
		FrameSprite sprite = new FrameSprite();
		if(frameIndex != -1) {
			// The handle is released once the frame has been taken from it.
			AssetHandle handle = Compression.getPanel().load(491535, (short)11, 0);
			SpriteFrame frame = (SpriteFrame)handle.asset.get(0);
			Utils.releaseHolder(handle);
			sprite.frame = frame;
			sprite.setFrame(sprite.frameIndex);
			sprite.setFrame(frameIndex);
		}

		sprite.attachTo(item);
	}

	public final void layoutAll() {
		super.layoutAll();
		ItemList list = this.items;

		// The last child of each item is aligned to the item's bottom right corner.
		for(int index = 0; index < list.size; ++index) {
			ToggleButton item;
			Drag marker;
			(marker = (FrameSprite)(item = (ToggleButton)list.elements[index]).childAt(item.childCount() - 1)).applyStyle(item.style);
			marker.setPosition((short)(item.x + item.width - marker.width), (short)(item.y + item.height - marker.height));
		}
	}

	public final int getMinHeight() {return 2;}
	public final int getItemType() {return 4;}
	/**
	 * Children from index size onward in the first row are detached, with their frames cleared
	 * first.
	 */
	public final void dispose() {
		Container list;
		if((list = this.items).childCount() > 0) {
			Container row;

			for(int index = (row = (Container)list.childAt(0)).childCount() - 1; index >= this.items.size; --index) {
				FrameSprite sprite;
				(sprite = (FrameSprite)row.childAt(index)).frame = null;
				sprite.setFrame(sprite.frameIndex);
				sprite.attachTo((Container)null);
			}
		}

		super.dispose();
	}

}
