package norterex;

/**
 * Which files a view of the working tree shows besides the changed ones.
 */
public interface ViewOptions {
    boolean getIgnoredFiles();

    boolean getRenameSources();

    boolean getSkipped();

    boolean getUnversionedFiles();

    boolean getUnchangedFiles();

    boolean getUnchangedAssumed();
}
