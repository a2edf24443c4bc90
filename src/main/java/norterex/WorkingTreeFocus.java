package norterex;

/**
 * Remembers which part of the working tree view had the focus last: the file list or the commit panel.
 */
public final class WorkingTreeFocus {
    /**
     * The file list counts as focused until focusCommit is called.
     */
    private boolean filesFocused = true;

    public void focusFiles() {
        filesFocused = true;
    }

    public void focusCommit() {
        filesFocused = false;
    }

    public boolean isFilesFocused() {
        return filesFocused;
    }
}
