/**
 * Shows the sprite stored at asset value 0 by parenting it to the canvas state when highlighted,
 * and detaches it otherwise.
 */
public final class ToggleHandler {

    public AssetHandle view;

    public final void setHighlighted(boolean active){
        SpriteItem sprite = (SpriteItem)this.view.asset.nextValue(0);
        if(active){
            sprite.setParent(Compression.app.canvasState);
        }else{
            sprite.setParent(null);
        }
    }
}
