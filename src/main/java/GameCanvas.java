/*
 * Full-screen MIDP canvas that turns platform callbacks into game events and paints the shared
 * overlay screen. Showing and hiding the canvas resume and pause the midlet, and key presses and
 * releases are posted as events 1 and 2. paint runs under Compression.lock. It merges the
 * overlay's dirty rectangles, narrows the clip to each rectangle in turn so the current canvas
 * state can render it, restores the clip between rectangles, and empties the list at the end.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends Canvas
{
    private ClippedPainter display;
    private short viewX;
    private short viewY;
    private short viewW;
    private short viewH;
    private boolean viewportSaved;
    public int lastFrameTime;
    
    public GameCanvas() {
        this.setFullScreenMode(true);
        this.display = (ClippedPainter)Compression.overlay;
    }
    
    /**
     * needsRestart is set once pause() has returned; the paused game loop resumes when the canvas is shown again.
     */
    public final void hideNotify() {
        Compression.midlet.pause();
        Compression.midlet.needsRestart = true;
    }
    
    public final void showNotify() {
        Compression.midlet.resume();
        // Event 7 is posted only after resume has run.
        Compression.midlet.postEvent((short)7, (short)0, (short)0);
    }
    
    public final void sizeChanged(final int width, final int height) {
    }
    
    public final void keyPressed(final int keyCode) {
        // The key code is split into its high and low 16 bits; for a code of -5 the two shorts
        // posted are -1 and -5.
        Compression.midlet.postEvent((short)1, (short)(keyCode >> 16), (short)keyCode);
    }
    
    public final void keyReleased(final int keyCode) {
        Compression.midlet.postEvent((short)2, (short)(keyCode >> 16), (short)keyCode);
    }
    
    public final void paint(final Graphics graphics) {
        synchronized (Compression.lock) {
            // The overlay viewport is read only on the first paint; later paints reuse the saved
            // copy.
            if (!this.viewportSaved) {
                final short[] viewport = Compression.overlay.viewport;
                this.viewX = viewport[0];
                this.viewY = viewport[1];
                this.viewW = viewport[2];
                this.viewH = viewport[3];
                this.viewportSaved = true;
            }
            this.display.setViewport(this.viewX, this.viewY, this.viewW, this.viewH);
            this.display.graphics = graphics;
            final Canvas2 screen = Compression.overlay;
            // Without dirty tracking, the list is replaced by one rectangle covering the whole
            // screen size.
            if (!screen.dirtyTracking) {
                screen.rectCount = 0;
                screen.addDirtyRect((short)0, (short)0, (short)screen.size[0], (short)screen.size[1]);
            }
            final int[] areas = screen.rectArea;
            // merge two dirty rectangles when their bounding box adds little extra area
            for (int i = 0; i < screen.rectCount - 1; ++i) {
                short x = screen.rectX[i];
                short y = screen.rectY[i];
                short w = screen.rectW[i];
                short h = screen.rectH[i];
                for (int j = i + 1; j < screen.rectCount; ++j) {
                    final short x2 = screen.rectX[j];
                    final short y2 = screen.rectY[j];
                    final short w2 = screen.rectW[j];
                    final short h2 = screen.rectH[j];
                    short left = x2;
                    if (x < x2) {
                        left = x;
                    }
                    short top = y2;
                    if (y < y2) {
                        top = y;
                    }
                    final short right = (short)(x + w);
                    short right2 = (short)(x2 + w2);
                    if (right > right2) {
                        right2 = right;
                    }
                    final short width = (short)(right2 - left);
                    final short bottom = (short)(y + h);
                    short bottom2 = (short)(y2 + h2);
                    if (bottom > bottom2) {
                        bottom2 = bottom;
                    }
                    final short height = (short)(bottom2 - top);
                    final int area = width * height;
                    // Each pair is tested against its bounding box. For (0,0,10,10) and
                    // (10,0,10,10), both of area 100, the box (0,0,20,10) has area 200, so the
                    // extra area is 0 and the two merge whenever mergeSlack is at least 0.
                    if (area - (screen.rectArea[i] + screen.rectArea[j]) <= screen.mergeSlack) {
                        screen.rectX[i] = left;
                        screen.rectY[i] = top;
                        screen.rectW[i] = width;
                        screen.rectH[i] = height;
                        areas[i] = area;
                        // The merged rectangle stays at i and the rest of the list shifts down
                        // over j. The corner values of i are then reloaded, and j steps back so
                        // that the rectangle now at j is tested against the enlarged one.
                        for (int k = j + 1; k < screen.rectCount; ++k) {
                            screen.rectX[k - 1] = screen.rectX[k];
                            screen.rectY[k - 1] = screen.rectY[k];
                            screen.rectW[k - 1] = screen.rectW[k];
                            screen.rectH[k - 1] = screen.rectH[k];
                            areas[k - 1] = areas[k];
                        }
                        x = screen.rectX[i];
                        y = screen.rectY[i];
                        w = screen.rectW[i];
                        h = screen.rectH[i];
                        --screen.rectCount;
                        --j;
                    }
                }
            }
            // clearFrames counts down the paints that first fill the whole screen with
            // RecordCache.makeShortArray3(0, 0, 0).
            if (screen.clearFrames > 0) {
                --screen.clearFrames;
                screen.fill(RecordCache.makeShortArray3(0, 0, 0));
            }
            screen.rectCursor = 0;
            // The clip in force before drawing is saved so that each dirty rectangle is
            // intersected with it, not with the clip left narrowed by the previous rectangle.
            final short savedX = screen.clipX;
            final short savedY = screen.clipY;
            final short savedW = screen.clipWidth;
            final short savedH = screen.clipHeight;
            while (true) {
                boolean hasRect;
                if (screen.rectCursor >= screen.rectCount) {
                    hasRect = false;
                }
                else {
                    // narrow the clip to the next dirty rectangle
                    final int cursor = screen.rectCursor;
                    final short rectLeft = screen.rectX[cursor];
                    final short rectTop = screen.rectY[cursor];
                    final int rectRight = rectLeft + screen.rectW[cursor];
                    int clipRight = screen.clipX + screen.clipWidth;
                    final int rectBottom = rectTop + screen.rectH[cursor];
                    int clipBottom = screen.clipY + screen.clipHeight;
                    // Example: clip (0,0,240,320) and rectangle (10,20,50,30) give clip
                    // (10,20,50,30). A rectangle outside the clip gives a zero or negative width
                    // and is skipped below.
                    if (rectLeft > screen.clipX) {
                        screen.clipX = rectLeft;
                    }
                    if (rectTop > screen.clipY) {
                        screen.clipY = rectTop;
                    }
                    if (rectRight < clipRight) {
                        clipRight = rectRight;
                    }
                    if (rectBottom < clipBottom) {
                        clipBottom = rectBottom;
                    }
                    screen.clipWidth = (short)(clipRight - screen.clipX);
                    screen.clipHeight = (short)(clipBottom - screen.clipY);
                    ++screen.rectCursor;
                    hasRect = true;
                }
                if (!hasRect) {
                    // Cursor -1 and count 0 mark the list as consumed, so the next paint starts
                    // from fresh dirty rectangles.
                    screen.rectCursor = -1;
                    screen.rectCount = 0;
                    break;
                }
                if (screen.clipWidth > 0 && screen.clipHeight > 0) {
                    Compression.app.canvasState.render(screen);
                }
                screen.setClip(savedX, savedY, savedW, savedH);
            }
        }
        // Compression.repaintDue stays true after painting only when a resume still has to be drawn.
        Compression.repaintDue = false;
        // One paint consumes a pending ready flag and also invalidates the current canvas state.
        if (Compression.midlet.ready) {
            Compression.repaintDue = true;
            Compression.app.canvasState.invalidate();
            Compression.midlet.ready = false;
        }
    }
}
