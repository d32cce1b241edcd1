/** Save manager: writes and reads the game's save slots. */
public final class SaveManager
{
	/** Record sets; only the first one is used. */
	public RecordSet[] screens;


	public SaveManager()
	{
		CString cs = new CString((char) 0);
		cs = new CString
		(
				cs.concat
				(
						RecordCache.fromString
						(
								"a"
						)
				)
		);
		// Six slot buffers, one per record index 0 to 5 in writeRecord and readRecord.
		RecordSet rs = new RecordSet
		(
				cs,
				new ByteStream[]
						{
								new ByteStream(26),
								new ByteStream(364),
								new ByteStream(600),
								new ByteStream(18168),
								new ByteStream(4260),
								new ByteStream(12)
						}
		);
		screens = new RecordSet[2];
		screens[0] = rs;
	}


	/** Writes the indexed slot record into its store slot and marks it valid. */
	public final void writeRecord(int ridx)
	{
		ByteStream bs;
		int i;
		RecordSet rs = screens[0];
		switch (ridx)
		{
			case 0:
			{
				MapState sc = ((GameScreen2) Compression.app.canvasState).map;
				bs = rs.getSlot(0);
				SoundPlayer3 sp0 = Compression.getLayer();
				boolean b = sp0.enabled;
				SoundPlayer sl = sp0.player;
				// Volume is read under the lock.
				RecordCache.enterLock();
				short d = sl.volume;
				RecordCache.exitLock();
				byte c0 = (byte) sc.textSpeed;
				byte c1 = (byte) sc.playMode;
				if (b)
				{
					bs.writeByte((byte) 1);
				}
				else
				{
					bs.writeByte((byte) 0);
				} // end if
				// Field order must match readRecord exactly: every byte written here is read back
				// at the same position.
				bs.writeShort(d);
				bs.writeByte((byte) 0);
				bs.writeByte((byte) 0);
				bs.writeShort((short) 0);
				bs.writeShort((short) 0);
				bs.writeByte((byte) 0);
				bs.writeByte(c0);
				bs.writeInt(1);
				bs.writeInt(1);
				bs.writeInt(0);
				bs.writeByte(c1);
				if (sc.tutorialShown)
				{
					bs.writeByte((byte) 1);
				}
				else
				{
					bs.writeByte((byte) 0);
				} // end if
				if (sc.tutorialSeen)
				{
					bs.writeByte((byte) 1);
				}
				else
				{
					bs.writeByte((byte) 0);
				} // end if
				break;
			}
			case 1:
			{
				LineCache tx0 = ((GameScreen2) Compression.app.canvasState).hud;
				bs = rs.getSlot(1);
				i = tx0.offsetY;
				bs.writeInt(i);
				byte[] ba = new byte[364];
				new IntHolder(ba);
				// Only non-null rows are written, while padding assumes offsetY rows were written,
				// so null rows shorten the record.
				for (int i0 = 0; i0 < i; i0++)
				{
					if (tx0.rows[i0] != null)
					{
						int[] sb = tx0.rows[i0];
						bs.writeInt(sb[0]);
						bs.writeInt(sb[1]);
						bs.writeInt(sb[2]);
					} // end if
				} // end for
				// Pad the unused rows with zero bytes
				int c0 = 30;
				// Pads to 30 rows of 12 bytes; with 4 rows, 26 times 12 gives 312 zero bytes from
				// ba.
				int d = (c0 - i) * 12;
				for (int i0 = 0; i0 < d; i0++)
				{
					bs.writeByte((byte) ba[i0]);
				} // end for
				break;
			}
			case 2:
			{
				ShortMap gs = RecordCache.getShortTableHolder();
				bs = rs.getSlot(2);
				int c = gs.save(bs);
				// Fills the remaining pairs up to 100 with -1 markers that readRecord skips.
				for (; c < 100; c++)
				{
					bs.writeInt(-1);
					int c0 = -1;
					bs.writeShort((short) c0);
				} // end for
				break;
			}
			case 3:
			{
				GameSession vw = RecordCache.getStageView();
				bs = rs.getSlot(3);
				bs.writeShort((short) vw.currentPc);
				bs.writeShort((short) vw.startIndex);
				bs.writeShort((short) vw.currentOp);
				for (int i0 = 0; i0 < 5; i0++)
				{
					bs.writeShort((short) vw.stack[i0]);
				} // end for
				bs.writeShort((short) vw.stackTop);
				vw.map.writeTo(bs);
				break;
			}
			case 4:
			{
				RecordCache cm = ((GameScreen2) Compression.app.canvasState).battle;
				bs = rs.getSlot(4);
				cm.writeTo(bs);
				// Returns without marking the slot valid; the combat screen handles that slot
				// itself.
				return;
			}
			case 5:
			{
				int[] ia = ((GameScreen2) Compression.app.canvasState).slots2;
				bs = rs.getSlot(5);
				int c = 2;
				bs.writeInt(c);
				for (int i0 = 0; i0 < c; i0++)
				{
					bs.writeInt(ia[i0]);
				} // end for
				break;
			}
			default:
				return;
		}
		// Reached only by slots 0, 1, 2, 3 and 5.
		bs.setHasData(true);
	}


	/** Restores the indexed slot record when it holds data; slot three always clears the session's dirty flag. */
	public final void readRecord(int ridx)
	{
		ByteStream is;
		int j;

		RecordSet rs = screens[0];

		switch (ridx)
		{
			case 0:
			{
				MapState sc = ((GameScreen2) Compression.app.canvasState).map;
				is = rs.getSlot(0);
				// Slot 0 returns early when invalid; nothing is restored.
				if (!is.hasData)
				{
					return;
				} // end if
				boolean b = is.readBoolean();
				is.readShort();
				is.readByte();
				is.readBoolean();
				is.readShort();
				is.readShort();
				is.readBoolean();
				byte c0 = is.readByte();
				is.readInt();
				is.readInt();
				is.readInt();
				byte c = is.readByte();
				boolean b0 = is.readBoolean();
				boolean b1 = is.readBoolean();
				// The tutorial flags are only ever set here, never cleared.
				if (b0)
				{
					sc.tutorialShown = true;
				} // end if
				if (b1)
				{
					sc.tutorialSeen = true;
				} // end if
				SoundPlayer3 sp0 = Compression.getLayer();
				sc.playMode = c;
				sp0.setEnabled(b);
				sc.textSpeed = c0;
				break;
			}
			case 1:
			{
				LineCache tx0 = ((GameScreen2) Compression.app.canvasState).hud;
				is = rs.getSlot(1);
				if (!is.hasData)
				{
					break;
				} // end if
				int e0 = is.readInt();
				for (int i0 = 0; i0 < e0; i0++)
				{
					// Rows go in at offsetX, wrapping at 30, and offsetY saturates at 30.
					tx0.rows[tx0.offsetX] = new int[3];
					int[] sb = tx0.rows[tx0.offsetX];
					sb[0] = is.readInt();
					sb[1] = is.readInt();
					sb[2] = is.readInt();
					tx0.offsetX++;
					tx0.offsetX %= 30;
					if (tx0.offsetY < 30)
					{
						tx0.offsetY++;
					} // end if
				} // end for
				break;
			}
			case 2:
			{
				ShortMap gs = RecordCache.getShortTableHolder();
				is = rs.getSlot(2);
				if (!is.hasData)
				{
					break;
				} // end if
				int e0 = -1;
				for (int i0 = 0; i0 < 100; i0++)
				{
					j = is.readInt();
					short c = is.readShort();
					// Pairs with key -1 are padding and skipped.
					if (j != e0)
					{
						gs.setValue(j, c);
					} // end if
				} // end for
				break;
			}
			case 3:
			{
				GameSession vw = RecordCache.getStageView();
				is = rs.getSlot(3);
				if (!is.hasData)
				{
					// The dirty flag is cleared even when no data is stored.
					vw.dirty = false;
					break;
				} // end if
				vw.currentPc = is.readShort();
				vw.startIndex = is.readShort();
				vw.currentOp = is.readShort();
				for (int i0 = 0; i0 < 5; i0++)
				{
					vw.stack[i0] = is.readShort();
				} // end for
				vw.stackTop = is.readShort();
				vw.map.readFrom(is);
				vw.dirty = false;
				break;
			}
			case 4:
			{
				RecordCache cm = ((GameScreen2) Compression.app.canvasState).battle;
				is = rs.getSlot(4);
				cm.readFrom(is);
				return;
			}
			case 5:
			{
				int[] ia = ((GameScreen2) Compression.app.canvasState).slots2;
				is = rs.getSlot(5);
				if (!is.hasData)
				{
					break;
				} // end if
				// The stored count is discarded; exactly two values are always read.
				is.readInt();
				for (int i0 = 0; i0 < 2; i0++)
				{
					ia[i0] = is.readInt();
				} // end for
				break;
			}
			default:
				break;
		}
	}
}
