package norterex;

/**
 * What differs between a working tree file and its index entry, or that the file is ignored.
 */
public final class FilterResult {
    private final boolean ignored;
    private final boolean contentChanged;
    private final boolean modeChanged;
    private final boolean linkChanged;
    private final boolean typeChanged;

    public FilterResult(boolean ignored, boolean contentChanged, boolean modeChanged, boolean linkChanged, boolean typeChanged) {
        this.ignored = ignored;
        this.contentChanged = contentChanged;
        this.modeChanged = modeChanged;
        this.linkChanged = linkChanged;
        this.typeChanged = typeChanged;
    }

    public boolean isIgnored() {
        return ignored;
    }

    public boolean isContentChanged() {
        return contentChanged;
    }

    public boolean isModeChanged() {
        return modeChanged;
    }

    public boolean isLinkChanged() {
        return linkChanged;
    }

    public boolean isTypeChanged() {
        return typeChanged;
    }

    /** Whether the file differs from its index entry in any way. */
    public boolean isDirty() {
        return contentChanged || modeChanged || linkChanged || typeChanged;
    }
}
