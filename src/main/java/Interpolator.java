/**
 * Samples a keyframe track at a given time and passes the values to the parent. onTick reads the
 * track layout from params, which load fills from the reader. It wraps the time into one period,
 * finds the key row and reads it. When interpolation is on it blends that row with the next one,
 * copies the channel values into values, and tells the parent. The last four values sent are
 * cached, so the parent hears only about changes.
 */
public final class Interpolator extends ShapeState {
	public short[] params;

	public final void onTick(int time, int delta) {
		if (this.parent != null) {
			int position = time;
			short[] keys = this.params;
			int[] values = this.values;
			short channels = keys[1];
			// The period and the key times are both scaled by the same left shift, keys[4].
			int period = keys[6] << keys[4];
			int[] row = Compression.scratchValues;
			// A zero period disables wrapping. A negative modulo result is moved up one period, so
			// -3 with period 100 becomes 97.
			if (period != 0) {
				if ((position %= period) < 0) {
					position += period;
				}
			}

			int frame = Compression.searchIndex(position, keys);
			Compression.readRow(frame, row, 0, keys);
			// Mode 1 reads the next row into slots 4 and up of the scratch row, so both rows can
			// be blended.
			if (keys[5] == 1) {
				Compression.readRow(frame + 1, row, 4, keys);
				int startIndex = Compression.clampIndex(frame, keys);
				int endIndex = Compression.clampIndex(frame + 1, keys);
				int start = keys[8 + startIndex] << keys[4];
				int end = keys[8 + endIndex] << keys[4];
				// The end key index is below the start index when the segment crosses the loop
				// point. The end is moved one period later, and so is a position that already
				// wrapped.
				if (startIndex > endIndex) {
					if (position < end) {
						position += period;
					}

					end += period;
				}

				int span;
				if ((span = end - start) != 0) {
					// Half the span, always positive, is added before dividing so the result
					// rounds. For start 0, end 10, rows 0 and 100 at position 5, the sum is 500,
					// plus 5 gives 505, and 505/10 = 50.
					int rounding = span >> 1;
					rounding = rounding < 0 ? -rounding : rounding;

					// Linear interpolation between the two key rows, rounded to nearest
					for(int i = 0; i < channels; ++i) {
						int sum;
						if ((sum = (end - position) * row[i] + (position - start) * row[i + 4]) < 0) {
							sum += -rounding + 1;
						} else {
							sum += rounding;
						}

						row[i] = sum / span;
					}
				}
			}

			for(int i = 0; i < channels; ++i) {
				values[i] = row[i];
			}

			if (this.parent != null) {
				// The first tick after attaching sends one event with false, then stateBits stops
				// it from repeating.
				if (this.stateBits == 0) {
					this.parent.onEvent(this.index, false, this);
					this.stateBits = 1;
				}

				boolean changed;
				// While flag is 0 no cache has been filled yet, so the first pass always counts as
				// a change.
				if (this.flag != 0) {
					changed = false;
					int i = 0;

					while(i < 4) {
						if (this.values[8 + i] != this.values[i]) {
							changed = true;
							break;
						}

						++i;
					}
				} else {
					changed = true;
				}

				// Notify the parent only when the first four values changed
				if (changed) {
					this.parent.onEvent(this.index, true, this);
					int i = 0;

					while(i < 4) {
						this.values[8 + i] = this.values[i];
						++i;
					}

					this.flag = 1;
				}

			}
		}
	}

	public final void load(ObjectReader reader) {
		super.load(reader);
		this.params = (short[])reader.readObject((byte)89, false);
	}
}
