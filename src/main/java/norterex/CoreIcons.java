package norterex;

/**
 * Loads the icons of files and directories into the shared images.
 */
public final class CoreIcons {
    private static final String[] NAMES = {"file", "directory", "directory-open", "repository", "submodule"};

    private CoreIcons() {
    }

    public static void init() {
        for (final String name : NAMES) {
            UiThread.getInstance().loadImage("/images/core/" + name, true);
        }
    }
}
