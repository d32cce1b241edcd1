/**
 * Clips a target Drag to this container and scrolls it on a timer when it does not fit. Modes 0
 * and 1 loop endlessly along x or y, drawing a second copy of the target at the wrap offset. Modes
 * 2 and 3 move back and forth along x or y, pausing at each end. start sets the target and speed
 * and decides whether looping is needed. onTrigger queues the effect, onTick alternates between
 * pausing (phase 1) and moving (phase 2), and draw paints the target at the current offsets.
 */
public final class ScrollEffect extends Container {

	public int phase = 0;
	private int mode = 0;
	private Drag target;
	private int offsetX;
	private int wrapX;
	private int offsetY;
	private int wrapY;
	private int pauseMs;
	private int pauseElapsed;
	private int speed;
	private int stepElapsed;
	private int stepInterval;
	public boolean looping;
	private boolean fitted;
	private boolean forward = true;
	private boolean firstPass = true;
	private short originX;
	private short originY;

	public final void onTrigger() {
		if (looping) {
			// The first trigger starts with a pause; later triggers resume moving straight away.
			phase = firstPass ? 1 : 2;
			Compression.app.canvasState.queue.add(this);
		} else {
			phase = 0;
		}
	}

	public final void reset() {
		forward = true;
		firstPass = true;

		offsetX = 0;
		offsetY = 0;

		// scrollAmount is the distance covered during one pause. With speed 64 and a pause of 1000
		// ms, it is 64 * 1000 / 1024 = 62.
		int scrollAmount = speed * pauseMs / 1024;

		if (mode == 0) {
			// The second copy starts one target length plus that gap behind the first. A 300-wide
			// target gives wrapX = -362.
			wrapX = -(target.width + scrollAmount);
		} else if (mode == 1) {
			wrapY = -(target.height + scrollAmount);
		}

		invalidate();
	}

	public final boolean isRunning() {
		return phase != 0;
	}

	public final void draw(Canvas2 canvas) {
		short cx = (short) (canvas.clipX - canvas.translateX);
		short cy = (short) (canvas.clipY - canvas.translateY);
		short cw = canvas.clipWidth;
		short ch = canvas.clipHeight;

		short left = x;
		short top = y;

		int clipRight = cx + cw;
		int right = left + width;

		int clipBottom = cy + ch;
		int bottom = top + height;

		// The drawn area is this container's bounds intersected with the canvas clip; nothing is
		// painted when that area is empty.
		if (cx > left) {
			left = cx;
		}

		if (cy > top) {
			top = cy;
		}

		if (clipRight < right) {
			right = clipRight;
		}

		if (clipBottom < bottom) {
			bottom = clipBottom;
		}

		short intersectW = (short) (right - left);
		short intersectH = (short) (bottom - top);

		if (intersectW > 0 && intersectH > 0) {
			canvas.setClip(left, top, intersectW, intersectH);

			if (looping) {
				// The translation is undone right after each draw, so the canvas leaves this
				// method in its original state.
				canvas.translateX += -offsetX + x;
				canvas.translateY += -offsetY + y;

				target.draw(canvas);

				canvas.translateX += offsetX - x;
				canvas.translateY += offsetY - y;

				// second copy for continuous wrap-around scrolling
				if (mode == 0 || mode == 1) {
					canvas.translateX += -wrapX + x;
					canvas.translateY += -wrapY + y;

					target.draw(canvas);

					canvas.translateX += wrapX - x;
					canvas.translateY += wrapY - y;
				}
			} else {
				canvas.translateX += x;
				canvas.translateY += y;

				target.draw(canvas);

				canvas.translateX += -x;
				canvas.translateY += -y;
			}

			canvas.setClip(cx, cy, cw, ch);
		}
	}

	public final void onTick(int appTime, int deltaMs) {
		if (isRunning() && looping) {
			if (phase == 2) {
				if (stepElapsed >= stepInterval) {
					// speed is in pixels per 1024 ms. With speed 64 and 17 ms elapsed, the step is
					// 64 * 17 / 1024 = 1 pixel.
					int scrollDelta = speed * stepElapsed / 1024;

					if (mode == 0) {
						offsetX = offsetX + scrollDelta;
						wrapX = wrapX + scrollDelta;

						// Once an offset passes this limit, that copy jumps back to just left of
						// the view. For a 300-wide target in a 100-wide view at speed 64, the
						// limit is 2 * (300 + 62) - 100 = 624, and the copy resets to -100.
						int limitX = 2 * (target.width + speed * pauseMs / 1024) - width;

						if (offsetX > limitX) {
							offsetX = -width;
						}

						if (wrapX > limitX) {
							wrapX = -width;
						}
					} else if (mode == 2) {
						if (forward) {
							offsetX = offsetX + scrollDelta;

							int limitX = target.width - width;

							// Reaching either end clamps the offset there and switches to a pause
							// (phase 1).
							if (offsetX >= limitX) {
								offsetX = limitX;

								phase = 1;
							}
						} else {
							offsetX = offsetX - scrollDelta;

							if (offsetX <= 0) {
								offsetX = 0;

								phase = 1;
							}
						}
					} else if (mode == 1) {
						offsetY = offsetY + scrollDelta;
						wrapY = wrapY + scrollDelta;

						int limitY = 2 * (target.height + speed * pauseMs / 1024) - height;

						if (offsetY > limitY) {
							offsetY = -height;
						}

						if (wrapY > limitY) {
							wrapY = -height;
						}
					} else if (mode == 3) {
						if (forward) {
							offsetY = offsetY + scrollDelta;

							int limitY = target.height - height;

							if (offsetY >= limitY) {
								offsetY = limitY;
								phase = 1;
							}
						} else {
							offsetY = offsetY - scrollDelta;

							if (offsetY <= 0) {
								offsetY = 0;

								phase = 1;
							}
						}
					}

					stepElapsed = 0;

					invalidate();
				} else {
					stepElapsed = stepElapsed + deltaMs;
				}
			} else if (phase == 1) {
				pauseElapsed = pauseElapsed + deltaMs;

				if (pauseElapsed >= pauseMs) {
					pauseElapsed = 0;
					phase = 2;

					// The pause that ends the first pass keeps the current direction; each later
					// pause reverses it, which gives the back-and-forth movement of modes 2 and 3.
					if (firstPass) {
						firstPass = false;
					} else {
						forward = !forward;
					}
				}
			}
		}
	}

	public final void start(Drag drag, int speed, int scrollAxis) {
		short targetWidth = drag.width;
		short targetHeight = drag.height;

		originX = drag.x;
		originY = drag.y;
		mode = scrollAxis;
		pauseMs = 1000;
		this.speed = speed;
		// stepInterval is roughly the time for one pixel, plus 1: speed 64 gives 17 ms. speed must
		// not be zero. stepElapsed is preset to the interval so that the first moving tick steps
		// at once.
		stepInterval = 1024 / this.speed + 1;
		stepElapsed = stepInterval;
		clipping = true;

		target = drag;

		short myWidth = target.width;
		short myHeight = target.height;

		if (mode == 0 || mode == 2) {
			fitted = false;
			// Looping turns on only when the target, counting its inset, is longer than this
			// container along the scroll axis.
			looping = myWidth + target.getInsetX() > width + getInsetX();
		} else {
			fitted = false;
			looping = myHeight - target.getInsetY() > height - getInsetY();
		}

		int scrollAmount = this.speed * pauseMs / 1024;

		if (scrollAxis == 0) {
			wrapX = -(targetWidth + scrollAmount);
		} else if (scrollAxis == 1) {
			wrapY = -(targetHeight + scrollAmount);
		}

		if (looping) {
			if (mode == 0) {
				target.setPosition(target.x, target.y);
			} else if (mode == 2 || mode == 3) {
				target.setPosition(target.x, originY);
			} else if (mode == 1) {
				target.setPosition(target.x, target.y);
			}
		} else {
			target.setPosition(originX, originY);
		}
	}

}
