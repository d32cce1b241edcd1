/**
 * Widget base that sets flag bit 0x2 when built and, on enter, puts leftSlider into state 4 with
 * -1 and rightSlider into state 0 with -74.
 */
public class CommonBase extends Widget
{
    public CommonBase(final int id, final int variant) {
        super(id, variant);
        this.flags |= 0x2;
    }
    
    public void load() {
        super.load();
    }
    
    public void link() {
        super.link();
    }
    
    public void onEnter() {
        super.onEnter();
        this.leftSlider.setState(4, -1);
        this.rightSlider.setState(0, -74);
    }
    
    public boolean isLoaded() {
        return super.isLoaded();
    }
    
    public void onLeave() {
        super.onLeave();
    }
}
