/** Save manager: writes and reads the game's save slots. */
public final class SaveManager
{
	/** Record sets; only the first one is used. */
	public RecordSet[] recordSets;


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
		recordSets = new RecordSet[2];
		recordSets[0] = rs;
	}


	/** Writes the indexed slot record into its store slot and marks it valid. */
	public final void writeRecord(int slot)
	{
		ByteStream bs;
		int rowCount;
		RecordSet rs = recordSets[0];
		switch (slot)
		{
			case 0:
			{
				MapState mapState = ((GameScreen2) Compression.app.canvasState).settings;
				bs = rs.getSlot(0);
				SoundPlayer3 sound = Compression.getSoundPlayer();
				boolean soundEnabled = sound.enabled;
				SoundPlayer player = sound.player;
				// Volume is read under the lock.
				RecordCache.enterLock();
				short volume = player.volume;
				RecordCache.exitLock();
				byte textSpeed = (byte) mapState.textSpeed;
				byte playMode = (byte) mapState.playMode;
				if (soundEnabled)
				{
					bs.writeByte((byte) 1);
				}
				else
				{
					bs.writeByte((byte) 0);
				} // end if
				// Field order must match readRecord exactly: every byte written here is read back
				// at the same position.
				bs.writeShort(volume);
				bs.writeByte((byte) 0);
				bs.writeByte((byte) 0);
				bs.writeShort((short) 0);
				bs.writeShort((short) 0);
				bs.writeByte((byte) 0);
				bs.writeByte(textSpeed);
				bs.writeInt(1);
				bs.writeInt(1);
				bs.writeInt(0);
				bs.writeByte(playMode);
				if (mapState.tutorialShown)
				{
					bs.writeByte((byte) 1);
				}
				else
				{
					bs.writeByte((byte) 0);
				} // end if
				if (mapState.tutorialSeen)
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
				LineCache hud = ((GameScreen2) Compression.app.canvasState).eventLog;
				bs = rs.getSlot(1);
				rowCount = hud.count;
				bs.writeInt(rowCount);
				byte[] zeros = new byte[364];
				new IntHolder(zeros);
				// Only non-null rows are written, while padding assumes count rows were written,
				// so null rows shorten the record.
				for (int i0 = 0; i0 < rowCount; i0++)
				{
					if (hud.rows[i0] != null)
					{
						int[] row = hud.rows[i0];
						bs.writeInt(row[0]);
						bs.writeInt(row[1]);
						bs.writeInt(row[2]);
					} // end if
				} // end for
				// Pad the unused rows with zero bytes
				int maxRows = 30;
				// Pads to 30 rows of 12 bytes; with 4 rows, 26 times 12 gives 312 zero bytes from
				// zeros.
				int padLength = (maxRows - rowCount) * 12;
				for (int i0 = 0; i0 < padLength; i0++)
				{
					bs.writeByte(zeros[i0]);
				} // end for
				break;
			}
			case 2:
			{
				ShortMap table = RecordCache.getShortTableHolder();
				bs = rs.getSlot(2);
				int count = table.save(bs);
				// Fills the remaining pairs up to 100 with -1 markers that readRecord skips.
				for (; count < 100; count++)
				{
					bs.writeInt(-1);
					bs.writeShort((short) -1);
				} // end for
				break;
			}
			case 3:
			{
				GameSession session = RecordCache.getStageView();
				bs = rs.getSlot(3);
				bs.writeShort(session.episodeId);
				bs.writeShort(session.startSceneId);
				bs.writeShort(session.sceneId);
				for (int i0 = 0; i0 < 5; i0++)
				{
					bs.writeShort(session.stack[i0]);
				} // end for
				bs.writeShort(session.stackTop);
				session.map.writeTo(bs);
				break;
			}
			case 4:
			{
				RecordCache battle = ((GameScreen2) Compression.app.canvasState).variables;
				bs = rs.getSlot(4);
				battle.writeTo(bs);
				// Returns without marking the slot valid; the combat screen handles that slot
				// itself.
				return;
			}
			case 5:
			{
				int[] values = ((GameScreen2) Compression.app.canvasState).slots2;
				bs = rs.getSlot(5);
				int count = 2;
				bs.writeInt(count);
				for (int i0 = 0; i0 < count; i0++)
				{
					bs.writeInt(values[i0]);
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
	public final void readRecord(int slot)
	{
		ByteStream is;
		int key;

		RecordSet rs = recordSets[0];

		switch (slot)
		{
			case 0:
			{
				MapState mapState = ((GameScreen2) Compression.app.canvasState).settings;
				is = rs.getSlot(0);
				// Slot 0 returns early when invalid; nothing is restored.
				if (!is.hasData)
				{
					return;
				} // end if
				boolean soundEnabled = is.readBoolean();
				is.readShort();
				is.readByte();
				is.readBoolean();
				is.readShort();
				is.readShort();
				is.readBoolean();
				byte textSpeed = is.readByte();
				is.readInt();
				is.readInt();
				is.readInt();
				byte playMode = is.readByte();
				boolean tutorialShown = is.readBoolean();
				boolean tutorialSeen = is.readBoolean();
				// The tutorial flags are only ever set here, never cleared.
				if (tutorialShown)
				{
					mapState.tutorialShown = true;
				} // end if
				if (tutorialSeen)
				{
					mapState.tutorialSeen = true;
				} // end if
				SoundPlayer3 sound = Compression.getSoundPlayer();
				mapState.playMode = playMode;
				sound.setEnabled(soundEnabled);
				mapState.textSpeed = textSpeed;
				break;
			}
			case 1:
			{
				LineCache hud = ((GameScreen2) Compression.app.canvasState).eventLog;
				is = rs.getSlot(1);
				if (!is.hasData)
				{
					break;
				} // end if
				int rowCount = is.readInt();
				for (int i0 = 0; i0 < rowCount; i0++)
				{
					// Rows go in at writeIndex, wrapping at 30, and count saturates at 30.
					hud.rows[hud.writeIndex] = new int[3];
					int[] row = hud.rows[hud.writeIndex];
					row[0] = is.readInt();
					row[1] = is.readInt();
					row[2] = is.readInt();
					hud.writeIndex++;
					hud.writeIndex %= 30;
					if (hud.count < 30)
					{
						hud.count++;
					} // end if
				} // end for
				break;
			}
			case 2:
			{
				ShortMap table = RecordCache.getShortTableHolder();
				is = rs.getSlot(2);
				if (!is.hasData)
				{
					break;
				} // end if
				int padKey = -1;
				for (int i0 = 0; i0 < 100; i0++)
				{
					key = is.readInt();
					short value = is.readShort();
					// Pairs with key -1 are padding and skipped.
					if (key != padKey)
					{
						table.setValue(key, value);
					} // end if
				} // end for
				break;
			}
			case 3:
			{
				GameSession session = RecordCache.getStageView();
				is = rs.getSlot(3);
				if (!is.hasData)
				{
					// The dirty flag is cleared even when no data is stored.
					session.dirty = false;
					break;
				} // end if
				session.episodeId = is.readShort();
				session.startSceneId = is.readShort();
				session.sceneId = is.readShort();
				for (int i0 = 0; i0 < 5; i0++)
				{
					session.stack[i0] = is.readShort();
				} // end for
				session.stackTop = is.readShort();
				session.map.readFrom(is);
				session.dirty = false;
				break;
			}
			case 4:
			{
				RecordCache battle = ((GameScreen2) Compression.app.canvasState).variables;
				is = rs.getSlot(4);
				battle.readFrom(is);
				return;
			}
			case 5:
			{
				int[] values = ((GameScreen2) Compression.app.canvasState).slots2;
				is = rs.getSlot(5);
				if (!is.hasData)
				{
					break;
				} // end if
				// The stored count is discarded; exactly two values are always read.
				is.readInt();
				for (int i0 = 0; i0 < 2; i0++)
				{
					values[i0] = is.readInt();
				} // end for
				break;
			}
			default:
				break;
		}
	}
}
