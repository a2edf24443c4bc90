/*
 * Holds the old-side and new-side line bounds of one diff hunk exactly as passed; nothing checks
 * that a start lies before its end.
 */
package norterex;

final class Hunk {
	private final int oldStart;
	private final int oldEnd;
	private final int newStart;
	private final int newEnd;

	Hunk(int oldStart, int oldEnd, int newStart, int newEnd) {
		this.oldStart = oldStart;
		this.oldEnd = oldEnd;
		this.newStart = newStart;
		this.newEnd = newEnd;
	}

	public int getOldStart() {
		return oldStart;
	}

	public int getOldEnd() {
		return oldEnd;
	}

	public int getNewStart() {
		return newStart;
	}

	public int getNewEnd() {
		return newEnd;
	}
}
