package norterex;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.graphics.Image;

/**
 * Loads the icons of the external tools that can be launched: diff and conflict solver tools, terminal, file manager.
 */
public final class ToolIcons {
    private static final String[] NAMES = {"diff-tool", "conflict-solver", "terminal", "file-manager"};
    private static final Map<String, Image> images = new HashMap<>();

    private ToolIcons() {
    }

    public static void init() {
        for (final String name : NAMES) {
            images.put(name, UiThread.getInstance().loadImage("/images/tools/" + name, true));
        }
    }
}
