package norterex;

/**
 * Updates the title of a window, e.g. to mark that its content has unsaved changes.
 */
public interface TitleUpdater {
    void updateTitle(boolean hasChanges);
}
