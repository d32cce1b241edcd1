/**
 * Points pop-up of the mini-games: the score text floats from where it is placed to the point
 * given to layoutPoints, then stays until it is detached.
 */
public class ChartPanel extends Container {
    public Cell label;
    public short startY;
    public short targetX;
    public short targetY;
    public int time;
    public int duration = 1000;

    public ChartPanel(TextMeasurer font, CString text, short style) {
        this.label = new Cell();
        this.label.setFont(font);
        this.label.setStyle((byte)style);
        this.label.setText(text, true);
        this.label.setParent(this);
        // The panel takes the label's size once, at creation.
        this.setSize(this.label.width, this.label.height);
    }

    public void setArea(Container area) {
        this.setParent(area);
    }

    public void layoutPoints(short x, short y) {
        // The rise starts from the current y, while x jumps to the target at once.
        this.startY = this.y;
        this.targetX = x;
        this.targetY = y;
        this.time = 0;
        Compression.app.canvasState.queue.add(this);
    }

    public void onTick(int elapsed, int delta) {
        this.time += delta;
        // Clamped so the last step lands exactly on the target; with duration 1000, time 500 puts
        // y halfway.
        if (this.time >= this.duration) {
            this.time = this.duration;
            // Stops the ticks; the panel stays visible until it is detached.
            this.unregister();
        }

        this.setPosition(this.targetX, (short)(this.startY + (this.targetY - this.startY) * this.time / this.duration));
    }

    public void onDetach() {
        this.unregister();
    }
}
