/**
 * A pooled view task backed by one asset (resId). activate() starts loading the asset, isReady()
 * is true once it is in, suspend() shows the view (laying it out first with buildLayout()), and
 * dispose() tears it down and releases the asset.
 */
public abstract class BaseView extends Task {
    public int resId;
    public AssetHandle resources;
    public boolean laidOut;

    public BaseView(int resId) {
        this.resId = resId;
    }

    public abstract int getTypeId();

    public void activate() {
        super.activate();
        // The asset is requested only once; a re-activated view keeps its handle until dispose
        // releases it.
        if (this.resources == null) {
            this.resources = Compression.getPanel().load(this.resId, (short)11, 0);
        }
    }

    public boolean isReady() {
        return Compression.isReady(this.resources);
    }

    /**
     * Layout after the asset is loaded; overrides call super.buildLayout() first.
     */
    public void buildLayout() {
        this.laidOut = true;
    }

    public void suspend() {
        // Layout runs once per load. dispose clears laidOut, so a reused view lays out again.
        if (!this.laidOut) {
            this.buildLayout();
        }

        super.suspend();
    }

    /**
     * One loading step: a new view starts loading, and a loaded one is shown.
     */
    public void update() {
        if (this.state == 0) {
            this.activate();
        }

        // Called every frame; the view is not shown until its asset is ready, however many frames
        // that takes.
        if (this.state == 1 && this.isReady()) {
            this.suspend();
        }
    }

    public void cleanup() {
    }

    public void dispose() {
        this.unregister();
        if (this.resources != null) {
            RecordCache.releaseHolder(this.resources);
            this.resources = null;
        }

        // Cleared so that the next suspend after reuse runs buildLayout again.
        this.laidOut = false;
        super.dispose();
    }
}
