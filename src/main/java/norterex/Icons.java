package norterex;

/**
 * The icons of the commit-editing actions; loaded once by the icon registry.
 */
public final class Icons {
    public static Nameable EDIT_MESSAGE;

    private Icons() {
    }

    public static void init() {
        EDIT_MESSAGE = new DisabledAwareImageSource(UiThread.getInstance().loadImage("/images/norterex/edit-message", true));
    }
}
