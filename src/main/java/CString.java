/**
 * Keeps a mutable byte string ended by a zero byte: data holds the bytes up to the first zero, and
 * anything after it is spare capacity. RecordCache helpers measure the length up to that zero and
 * copy ranges. Constructors, assign and append rebuild data at the exact size. insert, remove,
 * overwrite and replaceAll edit data in place, growing it through ensureCapacity only when needed.
 */
public final class CString {
	public byte[] data;

	public CString(char empty) {
		this.assign(new byte[]{(byte)0}, 0, 0);
	}

	public CString(CString source) {
		this.assign(source.data, 0, RecordCache.stringLength(source.data));
	}

	public CString(CString source, int start, int length) {
		this.assign(source.data, start, length);
	}

	public CString(byte[] bytes) {
		this.assign(bytes, 0, RecordCache.stringLength(bytes));
	}

	public CString(String text) {
		this(RecordCache.toBytes(text));
	}

	public CString(byte value) {
		this.appendInt(value);
	}

	public CString() {
		this.appendInt(83);
	}

	public CString(int value) {
		this.appendInt(value);
	}

	public final CString append(CString other) {
		this.assign(other.data, 0, RecordCache.stringLength(other.data));
		return this;
	}

	public final CString appendBytes(byte[] bytes) {
		if (this.data == bytes) {
			return this;
		} else {
			int length = RecordCache.stringLength(this.data);
			int added = RecordCache.stringLength(bytes);
			this.ensureCapacity(length + added);
			// Copies added+1 bytes, so the source's terminator lands after the new text;
			// ensureCapacity above made room for length+added+1 bytes.
			RecordCache.copyBytes(this.data, bytes, length, 0, added + 1);
			return this;
		}
	}

	public final CString concat(CString other) {
		CString result = new CString(this.data);
		result.appendBytes(other.data);
		return result;
	}

	public final boolean contentEquals(CString other) {
		int length = RecordCache.stringLength(this.data);
		if (RecordCache.stringLength(other.data) != length) {
			return false;
		} else {
			for(int i = 0; i < length; ++i) {
				if (this.data[i] != other.data[i]) {
					return false;
				}
			}

			return true;
		}
	}

	public final boolean isEmpty() {
		return this.data[0] == 0;
	}

	public final int indexOfByte(byte value, int from) {
		int length = RecordCache.stringLength(this.data);

		while(from < length) {
			if (this.data[from] == value) {
				return from;
			}

			++from;
		}

		return -1;
	}

	public final int indexOfFrom(CString pattern, int from) {
		return from < 0 ? -1 : RecordCache.indexOfBytes(this.data, pattern.data, from);
	}

	public final CString substring(int start, int length) {
		int available = RecordCache.stringLength(this.data);
		// A start at or past the end gives an empty string, and a negative or too long length is
		// cut to the rest. For "hello", substring(2, -1) gives "llo".
		if (start >= available) {
			return new CString((char)0);
		} else {
			available -= start;
			if (length < 0 || length > available) {
				length = available;
			}

			return new CString(this, start, length);
		}
	}

	/**
	 * Writes digits backwards into a 16-byte buffer that ends in a terminator, then keeps only the
	 * used tail. For -42 the buffer holds '-', '4', '2', 0 in slots 12 to 15, and assign(digits,
	 * 12, 4) copies those bytes.
	 */
	private void appendInt(int value) {
		byte[] digits = new byte[16];
		boolean negative = false;
		if (value < 0) {
			negative = true;
			value = -value;
		}

		int pos = 15;

		digits[pos] = 0;

		do {
			--pos;
			digits[pos] = (byte)(48 + value % 10);
		} while((value /= 10) != 0);

		if (negative) {
			--pos;
			digits[pos] = 45;
		}

		this.assign(digits, pos, 16 - pos);
	}

	public final void toUpperCase() {
		int length = RecordCache.stringLength(this.data);

		for(int i = 0; i < length; ++i) {
			byte c;
			// Lower-case ASCII letters and the byte ranges 224–246 and 248–254 each move down by
			// 32. Every other byte, including 247 and 255, is left as it is.
			if ((c = this.data[i]) >= 97 && c <= 122) {
				this.data[i] = (byte)(c - 97 + 65);
			} else if ((c & 255) >= 224 && (c & 255) <= 246) {
				this.data[i] = (byte)((c & 255) - 224 + 192);
			} else if ((c & 255) >= 248 && (c & 255) <= 254) {
				this.data[i] = (byte)((c & 255) - 248 + 216);
			}
		}

	}

	/**
	 * Shifts the tail left by count until the terminator has been copied, so "abcdef" with
	 * remove(1, 2) becomes "adef". index + count must stay within the string.
	 */
	public final void remove(int index, int count) {
      do {
         this.data[index] = this.data[index + count];
      } while(this.data[index++] != 0);

   }

	public final void insert(int index, byte value) {
		int pos = RecordCache.stringLength(this.data);
		// An index past the terminator is ignored. ensureCapacity(pos + 1) leaves room for the new
		// byte plus the terminator, which the loop moves first.
		if (index <= pos) {
			this.ensureCapacity(pos + 1);

			for(pos = pos + 1; pos > index; --pos) {
				this.data[pos] = this.data[pos - 1];
			}

			this.data[index] = value;
		}
	}

	public final void overwrite(int index, CString text, int count) {
		int textLength;
		int i;
		if ((textLength = RecordCache.stringLength(text.data)) < count) {
			for(i = 0; i < textLength; ++i) {
				this.data[index + i] = text.data[i];
			}

			this.remove(index + textLength, count - textLength);
		} else {
			for(i = 0; i < count; ++i) {
				this.data[index + i] = text.data[i];
			}

			for(i = count; i < textLength; ++i) {
				this.insert(index + i, text.data[i]);
			}

		}
	}

	public final void replaceAll(CString target, CString replacement) {
      int targetLength = RecordCache.stringLength(target.data);
      int replacementLength = RecordCache.stringLength(replacement.data);

      // The search resumes just past each replacement, so a replacement that contains the target
      // is not matched again.
      for(int pos = 0; (pos = this.indexOfFrom(target, pos)) != -1; pos += replacementLength) {
         this.overwrite(pos, replacement, targetLength);
      }

   }

	public final boolean equals(Object other) {
		return other instanceof CString && this.contentEquals((CString)other);
	}

	private void ensureCapacity(int size) {
		if (size + 1 > this.data.length) {
			byte[] old = this.data;
			// Rounds up to a multiple of 16 above size: size 20 gives (21 >> 4) + 1 = 2 blocks,
			// which is 32 bytes. The new array starts zero-filled, so copying up to the old
			// terminator also ends the string.
			this.data = new byte[(size + 1 >> 4) + 1 << 4];
			byte[] grown = this.data;
			int i = 0;

			while(true) {
				byte b;
				if ((b = old[i]) == 0) {
					break;
				}

				grown[i] = b;
				++i;
			}

		}
	}

	/**
	 * Replaces the contents with a copy of the other string.
	 */
	public final void assign(CString source) {
		this.assign(source.data, 0, RecordCache.stringLength(source.data));
	}

	public final void assign(byte[] bytes, int start, int length) {
		// When the source is this string's own array, nothing is copied, even for a sub-range.
		if (this.data == bytes) {
			return;
		}
		this.data = null;
		this.data = new byte[length + 1];
		RecordCache.copyBytes(this.data, bytes, 0, start, length);
		this.data[this.data.length - 1] = 0;
	}
}
