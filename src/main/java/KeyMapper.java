/**
 * Maps mode to a key code: 2 gives 57, 1 gives -84, any other 0.
 */
public final class KeyMapper {
	public int mode;
	public int status;

	public final int resolveCode() {
		if(this.mode == 2) {
			return 57;
		} else if(this.mode == 1) {
			return -84;
		} else {
			return 0;
		}
	}
}
