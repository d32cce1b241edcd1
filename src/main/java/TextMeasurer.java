/**
 * Measures and draws byte strings with a glyph frame and a LookupTable of font metrics.
 * measureText sums per-character widths from the table and adds a pair offset between neighbours
 * when the table's first metric is above 3; drawText follows the same rule, advancing the pen by
 * the x that drawGlyph returns. drawText also draws the optional prefix part behind the text and
 * the suffix and trailing parts after it. A negative length means up to the end of the string.
 */
public final class TextMeasurer {
	public ValueEvaluator fontMetrics;
	public SpriteFrame glyphSet;
	public Drag suffixPart;
	public Drag prefixPart;
	public Drag trailingPart;
	public byte trailingTop;
	public byte trailingHeight;
	public byte suffixTop;
	public byte suffixHeight;

	public final int measureText(CString text, int offset, int length, boolean adjust, boolean first) {
		if(length == 0) {
			return 0;
		}

		SpriteFrame frame = this.glyphSet;
		LookupTable table = (LookupTable)this.fontMetrics;
		int count = length;
		int width = 0;
		// Example: offset 2 in a 10 character string measures 8 characters.
		if(length < 0) {
			count = RecordCache.stringLength(text.data) - offset;
		}

		if(count > 0) {
			boolean isFirst = first;
			byte last;
			// Trailing line breaks and characters without a glyph are not measured.
			while(((last = text.data[offset + count - 1]) == -1 || last == 10 || table.indexOf(last) == 255) && --count > 0) {
			}

			int pos = offset + 1;
			byte next = text.data[offset];
			// Each character is measured with the first flag only for the first one; the last is
			// measured after the loop with the last flag. Example: "AV" measures A as first, adds
			// the (A, V) pair offset, then measures V as last.
			while(count-- > 1) {
				byte current = next;
				next = text.data[pos++];
				width += table.evaluate(frame, current, isFirst, false, adjust);
				if(table.metrics[0] > 3) {
					short left = (short)RecordCache.filterChar(current, false);
					int entry;
					// count is already decremented here, so count == 1 marks next as the final
					// character for filterChar.
					if((entry = table.findEntry(left, (short)RecordCache.filterChar(next, count == 1))) != -1) {
						width += (short)table.entries[entry][1];
					}
				}

				isFirst = false;
			}

			width += table.evaluate(frame, next, isFirst, true, adjust);
		}

		return width;
	}

	/**
	 * Measures the full string from offset 0 with adjust and first both set.
	 */
	public final int measureWhole(CString text) {
		return this.measureText(text, 0, RecordCache.stringLength(text.data), true, true);
	}

	/**
	 * Measures one character on its own, passing the caller's first and last flags straight to the
	 * metrics.
	 */
	public final int measureChar(byte character, boolean first, boolean last, boolean adjust) {
		return this.fontMetrics.evaluate(this.glyphSet, character, first, last, adjust);
	}

	public final void drawText(Canvas2 canvas, CString text, short x, short y, short width, int offset, int length) {
		if(this.prefixPart != null) {
			// The prefix part spans the given width, starting at y, and is as tall as the second
			// metric minus the third.
			this.prefixPart.setBounds(x, y, width, (short)(((LookupTable)this.fontMetrics).metrics[1] - ((LookupTable)this.fontMetrics).metrics[2]));
			this.prefixPart.draw(canvas);
		}

		SpriteFrame frame = this.glyphSet;
		LookupTable table = (LookupTable)this.fontMetrics;
		short penX = x;
		int count = length;
		if(length < 0) {
			count = RecordCache.stringLength(text.data) - offset;
		}

		// As in measureText, nothing is drawn when no character remains.
		if(count > 0) {
			int pos = offset;
			boolean first = true;
			if(table.metrics[0] > 3) {
				// Kerned drawing: each glyph is adjusted by the pair entry of the next one.
				int next = offset + 1;
				byte raw = text.data[offset];
				byte current = RecordCache.filterChar(raw, count == 1);
				for(; count > 1; --count) {
					byte previous = current;
					byte nextRaw = text.data[next++];
					current = RecordCache.filterChar(nextRaw, count == 2);
					int glyph;
					// A character filtered to 0 or without a glyph is skipped, and then no pair
					// offset is added after it.
					if(previous != 0 && (glyph = table.indexOf(previous)) != 255) {
						penX = RecordCache.drawGlyph(frame, canvas, glyph, penX, y, first);
						first = false;
						int entry;
						if((entry = table.findEntry((short)previous, (short)current)) != -1) {
							penX += table.entries[entry][1];
						}
					}
				}

				int glyph;
				if(current != 0 && (glyph = table.indexOf(current)) != 255) {
					RecordCache.drawGlyph(frame, canvas, glyph, penX, y, first);
				}
			} else {
				// Without pair offsets, each drawn glyph moves the pen by itself; skipped
				// characters leave the pen in place.
				do {
					byte raw = text.data[pos++];
					byte current;
					int glyph;
					if((current = RecordCache.filterChar(raw, count == 1)) != 0 && (glyph = table.indexOf(current)) != 255) {
						penX = RecordCache.drawGlyph(frame, canvas, glyph, penX, y, first);
						first = false;
					}
				} while(--count != 0);
			}
		}

		if(this.suffixPart != null) {
			// The suffix part spans the text's width, suffixTop below y and suffixHeight high, and
			// the trailing part likewise.
			this.suffixPart.setBounds(x, (short)(y + this.suffixTop), width, (short)this.suffixHeight);
			this.suffixPart.draw(canvas);
		}

		if(this.trailingPart != null) {
			this.trailingPart.setBounds(x, (short)(y + this.trailingTop), width, (short)this.trailingHeight);
			this.trailingPart.draw(canvas);
		}
	}
}
