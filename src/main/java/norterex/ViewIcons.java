/*
 * Loads the five view icons into a static name-keyed map through the UI thread's image loader;
 * each init call reloads them and replaces all entries.
 */
package norterex;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.graphics.Image;

/**
 * Loads the icons of the views of the repository windows.
 */
public final class ViewIcons {
    private static final String[] NAMES = {"changes", "commits", "branches", "stashes", "output"};
    private static final Map<String, Image> images = new HashMap<>();

    private ViewIcons() {
    }

    public static void init() {
        for (final String name : NAMES) {
            images.put(name, UiThread.getInstance().loadImage("/images/views/" + name, true));
        }
    }
}
