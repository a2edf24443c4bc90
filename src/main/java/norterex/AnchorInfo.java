package norterex;

/**
 * Where an anchor is placed in a diff view: its line, the index of its key line and how many lines it spans.
 */
public final class AnchorInfo {
    public final int lineNo;
    public final int keyIndex;
    public final int length;

    public AnchorInfo(int lineNo, int keyIndex, int length) {
        this.lineNo = lineNo;
        this.keyIndex = keyIndex;
        this.length = length;
    }
}
