package norterex;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.graphics.Image;

/**
 * Loads the icons of the message dialogs.
 */
public final class BaseIcons {
    private static final String[] NAMES = {"error", "warning", "information", "question"};
    private static final Map<String, Image> images = new HashMap<>();

    private BaseIcons() {
    }

    public static void init() {
        for (final String name : NAMES) {
            images.put(name, UiThread.getInstance().loadImage("/images/base/" + name, true));
        }
    }
}
