package norterex;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.graphics.Image;

/**
 * Loads the icons of files and directories shared by all windows.
 */
public final class CoreIcons {
    private static final String[] NAMES = {"file", "directory", "directory-open", "repository", "submodule"};
    private static final Map<String, Image> images = new HashMap<>();

    private CoreIcons() {
    }

    public static void init() {
        for (final String name : NAMES) {
            images.put(name, UiThread.getInstance().loadImage("/images/core/" + name, true));
        }
    }
}
