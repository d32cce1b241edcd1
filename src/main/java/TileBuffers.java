/**
 * Holds eight primary and four secondary AssetHandle slots, empty until filled.
 */
public final class TileBuffers {
	public AssetHandle[] primaryTiles = null;
	public AssetHandle[] secondaryTiles = null;
	
	public TileBuffers() {
		primaryTiles = new AssetHandle[8];
		secondaryTiles = new AssetHandle[4];
	}

}
