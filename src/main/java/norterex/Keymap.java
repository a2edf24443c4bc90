/*
 * Stores the key stroke assigned to each command key. put with null removes the entry, so get
 * returns null both for a command that was never assigned and for one whose stroke was cleared.
 */
package norterex;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The key strokes the user assigned to commands.
 */
public final class Keymap {
    private final Map<CommandKey, KeyStroke> keyStrokes = new HashMap<>();

    public void put(@NotNull CommandKey key, @Nullable KeyStroke keyStroke) {
        if (keyStroke != null) {
            keyStrokes.put(key, keyStroke);
        } else {
            keyStrokes.remove(key);
        }
    }

    @Nullable
    public KeyStroke get(@NotNull CommandKey key) {
        return keyStrokes.get(key);
    }
}
