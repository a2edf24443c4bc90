package norterex;

/**
 * The lines of one side that a hunk of a unified diff covers: {@code start} is 1-based, as in the "@@ -start,length" header.
 */
public record HunkRange(int start, int length) {
    public int getStart() {
        return start;
    }

    public int getLength() {
        return length;
    }
}
