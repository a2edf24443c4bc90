package norterex;

/**
 * A range of characters of a text, from start (inclusive) to end (exclusive).
 */
public final class TextRange {
	public final int start;
	public final int end;

	public TextRange(int start, int end) {
		this.start = start;
		this.end = end;
	}

	public int length() {
		return end - start;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof TextRange other && other.start == start && other.end == end;
	}

	@Override
	public int hashCode() {
		return 31 * start + end;
	}

	@Override
	public String toString() {
		return "[" + start + ", " + end + ")";
	}
}
