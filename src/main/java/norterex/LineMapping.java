/*
 * Precomputes a table from each old line index to a new line index. Unchanged lines before,
 * between and after hunks shift one-to-one, and lines inside a hunk are spread proportionally over
 * the hunk's new range. map is then a plain table lookup.
 */
package norterex;

import java.util.Iterator;
import java.util.List;

/**
 * Maps lines from one index to another, based on a collection of <code>Hunk</code>s which describe the mapping.
 */
class LineMapping {
	/**
	 * Indexed by old line, starting at 0; each value is the mapped new line.
	 */
	private final int[] lineMap;

	public LineMapping(List hunks, int lineCount) {

		lineMap = new int[lineCount];

		int oldLine = 0;
		int newLine = 0;
		for (Iterator it = hunks.iterator(); it.hasNext();) {
			Hunk hunk = (Hunk) it.next();
			int oldStart = hunk.getOldStart();
			int oldEnd = hunk.getOldEnd();
			int newStart = hunk.getNewStart();
			int newEnd = hunk.getNewEnd();

			// Gap lines map one-to-one; the assertion requires the new side to still be before its
			// hunk, so hunks must be in order with equal gaps.
			while (oldLine < oldStart) {
				Assertions.check(newLine < newStart);
				lineMap[oldLine] = newLine;
				++oldLine;
				++newLine;
			}
			Assertions.check(newLine >= newStart);

			for (int i = oldStart; i <= oldEnd; ++i) {
				final double oldBlock = oldEnd - oldStart;
				double f = 0;
				if (oldEnd > oldStart) {
					f = (i - oldStart) / oldBlock;
				}
				final int ix = newStart + (int) Math.rint(f * (newEnd - newStart));
				lineMap[i] = Math.max(0, Math.min(newEnd, ix));
			}

			// The next unchanged line follows both inclusive hunk ends.
			oldLine = oldEnd + 1;
			newLine = newEnd + 1;
		}

		while (oldLine < lineMap.length) {
			lineMap[oldLine] = newLine;
			++oldLine;
			++newLine;
		}

		// test
		for (int i = 1; i < lineMap.length; i++) {
			// Checks that the finished map never decreases.
			Assertions.check(lineMap[i - 1] <= lineMap[i]);
		}

	}

	/**
	 * line must lie in 0..lineCount-1, otherwise the array access throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public int map(int line) {
		return lineMap[line];
	}

}
