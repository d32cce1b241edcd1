/**
 * Shows a form screen whose rows are toggle buttons, each with a FrameSprite marker as its last
 * child. addLabel builds a row and attaches its marker, loading a sprite frame only when one is
 * asked for. layoutAll pins each marker to its row's bottom-right corner after the base layout,
 * and dispose clears and detaches the markers before the base disposal. Key -84 is handled here
 * and every other key goes to the superclass.
 */
public class BoardScreen extends FormScreen {

	public BoardScreen() {
		super(425997);
		this.schedule(425997, 0, 0);
	}

	public final int getTypeId() {
		return 11;
	}
	
	public boolean checkPermission(int key) {
		boolean handled = false;
		// Key -84 becomes the focus index, the boxes are laid out again and phase 3 is set, so the
		// superclass never sees this key.
		if(key == -84) {
			this.focusIndex = key;
			this.layoutBoxes();
			this.phase = 3;
			handled = true;
		}

		if(!handled) {
			handled = super.checkPermission(key);
		}

		return handled;
	}

	public final void setup(Widget dialog, Container container, int index, int messageId) {
		this.pendingDialog = dialog;
		this.items.setSelected(index);
		this.setParent(container);
		this.onMessage(RecordCache.readRecordString(1146915, messageId));
	}

	public final void addLabel(CString text, int frameIndex) {
		ToggleButton item = this.buildItem(text, 17);
		FrameSprite sprite = new FrameSprite();
		// With -1 no frame is loaded, but the sprite is still attached as the row's last child,
		// which layoutAll and dispose cast to FrameSprite and rely on.
		if(frameIndex != -1) {
			AssetHandle handle = Compression.getPanel().load(491535, (short)11, 0);
			SpriteFrame frame = (SpriteFrame)handle.asset.nextValue(0);
			RecordCache.releaseHolder(handle);
			sprite.frame = frame;
			sprite.setFrame(sprite.frameIndex);
			sprite.setFrame(frameIndex);
		}

		sprite.setParent(item);
	}

	public final void layoutAll() {
		super.layoutAll();
		ItemList list = this.items;

		// The last child of each item is aligned to the item's bottom right corner.
		for(int index = 0; index < list.count; ++index) {
			ToggleButton item;
			Drag marker;
			(marker = (FrameSprite)(item = (ToggleButton)list.items[index]).getChild(item.getChildCount() - 1)).setStyle(item.command);
			// Example: an item at x 10 and width 100 with a 16 pixel wide marker puts the marker
			// at x 94.
			marker.setPosition((short)(item.x + item.width - marker.width), (short)(item.y + item.height - marker.height));
		}
	}

	public final int getItemAlign() {return 2;}
	public final int getItemType() {return 4;}
	/**
	 * The marker sprite of each row (its last child, see addLabel) is detached, with its frame
	 * cleared first.
	 */
	public final void dispose() {
		// With no children nothing is detached, but the base dispose still runs.
		if(this.items.getChildCount() > 0) {
			Container row;

			for(int index = this.items.count - 1; index >= 0; --index) {
				FrameSprite sprite;
				(sprite = (FrameSprite)(row = (Container)this.items.items[index]).getChild(row.getChildCount() - 1)).frame = null;
				sprite.setFrame(sprite.frameIndex);
				sprite.setParent(null);
			}
		}

		super.dispose();
	}

}
