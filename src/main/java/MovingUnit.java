/**
 * Letter tile of the word puzzle. cell holds the board cell the tile belongs to and letterByte its
 * letter byte; path flies the tile along the four waypoints of movement.
 */
public final class MovingUnit extends Cell {
	public byte letterByte;
	public short cell;
	public List path;
	public Interpolator movement;
	public short[] waypoints;
	public CString letter;

	public MovingUnit(TextMeasurer font, CString letter, short cell) {
		this.letter = letter;
		// letter must hold at least one byte.
		this.letterByte = letter.data[0];
		this.cell = cell;
		setFont(font);
		setText(letter, true);
		this.movement = new Interpolator();
		this.movement.setTarget(this, this.movement.index);
		(this.waypoints = RecordCache.makeShortArray((short) 4))[5] = 1;
		this.movement.params = this.waypoints;
		this.movement.setTarget(this.movement.parent, 1);
		this.path = new List();
	}

	/** Shows the tile's own letter again after it was masked. */
	public final void copy() {
		// The cell gets a new CString, not the letter object itself.
		setText(new CString(this.letter), true);
	}

	public final void release() {
		if (this.path != null) {
			// The path is stopped and taken out of its tick queue before it is dropped.
			this.path.stop();
			this.path.unregister();
			this.path = null;
		}
		this.movement = null;
		this.waypoints = null;
		setParent((Container) null);
		this.letter = null;
	}
}
