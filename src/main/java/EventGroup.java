/**
 * Handles four event codes and returns false for any other: -118 detaches the source; -117 clears
 * the scene's held key and this group's children; -116 forwards -118 to the source unless the
 * source is this group; -115 sends -116 to the scene's layout, empties the scene and detaches this
 * group.
 */
public final class EventGroup extends Container {
	
    public final boolean dispatchEvent(Drag source, int type, int code) {
		boolean handled = true;

		switch(type) {
		case -118:
			source.setParent(null);
			break;
		case -117:
			GameScene scene;
			(scene = Compression.app.canvasState).heldKey = 0;
			detachAll();
			scene.kind = 0;
			break;
		case -116:
			for(EventGroup group = (EventGroup)source; group != this; group = null) {
				group.post(group, -118, -1);
			}
			break;
		case -115:
            scene = Compression.app.canvasState;
            post(scene.layout, -116, -1);
            scene.layout = this;
            scene.kind = 0;
            source = (scene = Compression.app.canvasState).layout;
            scene.detachAll();
            scene.layout = null;
            source.setParent(null);
			break;
		default:
			handled = false;
		}

		return handled;
	}
}
