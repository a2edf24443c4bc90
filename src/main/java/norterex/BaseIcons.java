package norterex;

/**
 * Loads the icons of the message dialogs into the shared images.
 */
public final class BaseIcons {
    private static final String[] NAMES = {"error", "warning", "information", "question"};

    private BaseIcons() {
    }

    public static void init() {
        for (final String name : NAMES) {
            UiThread.getInstance().loadImage("/images/base/" + name, true);
        }
    }
}
