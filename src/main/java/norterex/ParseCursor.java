/*
 * Mutable int position shared across parsing calls; next returns the current position and then
 * advances it.
 */
package norterex;

public class ParseCursor {
	public int position;

	public ParseCursor() {
	}

	public ParseCursor(int position) {
		this.position = position;
	}

	public int next() {
		return position++;
	}

	public void reset() {
		position = 0;
	}
}
