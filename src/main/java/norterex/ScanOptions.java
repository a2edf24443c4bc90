/*
 * Combines one per-instance choice, whether ignored files are checked, with three global boolean
 * settings that are read anew on every call. LFS state is evaluated only when ignore checking is
 * on and the LFS setting is enabled. DEFAULT checks ignored files.
 */
package norterex;

import com.miratra.q.core.prop.BooleanProperty;
import com.miratra.q.core.prop.QPropDescB;

/**
 * What a status scan of the working tree evaluates besides the plain file states.
 */
public final class ScanOptions {
    /**
     * Shared by all instances, so a changed setting affects every ScanOptions, DEFAULT included.
     */
    private static final BooleanProperty includeHiddenProp = new IncludeHiddenProp();
    private static final BooleanProperty lfsEnabledProp = new LfsEnabledProp();
    private static final BooleanProperty lfsFullProp = new LfsFullProp();

    public static final ScanOptions DEFAULT = new ScanOptions(true);

    private final boolean checkIgnored;

    public ScanOptions(boolean checkIgnored) {
        this.checkIgnored = checkIgnored;
    }

    public boolean isCheckIgnored() {
        return checkIgnored;
    }

    public boolean isEvaluateLfsState() {
        // Example: new ScanOptions(false) never evaluates LFS state, whatever lfs.enabled says.
        return checkIgnored && isLfsEnabled();
    }

    public boolean isLfsEnabled() {
        return lfsEnabledProp.getValue();
    }

    public boolean isLfsFull() {
        return lfsFullProp.getValue();
    }

    public boolean isIncludeHidden() {
        return includeHiddenProp.getValue();
    }

    /**
     * The annotations give each setting its key, default and description; none of them needs a
     * restart.
     */
    static final class IncludeHiddenProp extends @QPropDescB(key = "status.includeHidden", def = true, needsRestart = false, desc = "If set to `false`, hidden files and directories are left out of the status scan.") BooleanProperty {
    }

    static final class LfsEnabledProp extends @QPropDescB(key = "lfs.enabled", def = true, needsRestart = false, desc = "If set to `false`, the Git LFS state of files is not evaluated.") BooleanProperty {
    }

    static final class LfsFullProp extends @QPropDescB(key = "lfs.fullStatus", def = false, needsRestart = false, desc = "If set to `true`, the Git LFS state is evaluated for every file, not only for changed ones.") BooleanProperty {
    }
}
