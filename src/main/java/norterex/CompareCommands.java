/*
 * Declares the command ids of a compare window and registers them in a CommandRegistry. Each
 * command gets a translated label, an optional context and an optional shortcut. The static
 * methods register three groups: view, navigation and change commands. install registers all three
 * groups with the context of this instance. The given command list is kept as an unmodifiable copy
 * for getCommands.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The commands of a compare window: their ids, their labels and the registration of them in a command registry.
 */
public final class CompareCommands {
    public static final String FILE_NAMES = "compare.fileNames";
    public static final String SAVE = "compare.save";
    public static final String RELOAD = "compare.reload";
    public static final String NEXT_CHANGE = "compare.nextChange";
    public static final String PREVIOUS_CHANGE = "compare.previousChange";
    public static final String TAKE_LEFT = "compare.takeLeft";
    public static final String TAKE_RIGHT = "compare.takeRight";

    @NotNull
    private final List<String> commands;
    @Nullable
    private final String context;

    public CompareCommands(@Nullable String context, @NotNull List<String> commands) {
        this.context = context;
        // List.copyOf makes an unmodifiable copy and throws NullPointerException if the list
        // contains null.
        this.commands = List.copyOf(commands);
    }

    public static void registerViewCommands(@Nullable String context, @NotNull CommandRegistry registry) {
        register(registry, FILE_NAMES, "File Names", context, 0);
        register(registry, SAVE, "Save", context, 0);
        register(registry, RELOAD, "Reload", context, 0);
    }

    public static void registerNavigationCommands(@Nullable String context, @NotNull CommandRegistry registry) {
        // SWT.MOD1 is Ctrl, or Command on macOS, so these shortcuts are MOD1 with the down or up
        // arrow.
        register(registry, NEXT_CHANGE, "Next Change", context, SWT.ARROW_DOWN);
        register(registry, PREVIOUS_CHANGE, "Previous Change", context, SWT.ARROW_UP);
    }

    public static void registerChangeCommands(@Nullable String context, @NotNull CommandRegistry registry) {
        register(registry, TAKE_LEFT, "Take Left", context, 0);
        register(registry, TAKE_RIGHT, "Take Right", context, 0);
    }

    // key: a key that is bound together with the primary modifier, 0 for none
    private static void register(@NotNull CommandRegistry registry, @NotNull String id, @NotNull String label, @Nullable String context, int key) {
        // The label is translated once, at registration.
        final var entry = registry.register(id, Translations.translate(label));
        // With a null context, setContext is not called and the entry keeps whatever context it
        // has by default.
        if (context != null) {
            entry.setContext(context);
        }
        // A key of 0 means the command gets no shortcut.
        if (key != 0) {
            entry.setShortcut(SWT.MOD1, key);
        }
    }

    @NotNull
    public List<String> getCommands() {
        return commands;
    }

    /** Registers the commands of this set, so that the host window knows their labels and shortcuts. */
    public void install(@NotNull CommandRegistry registry, @NotNull CommandHost host) {
        registerViewCommands(context, registry);
        registerNavigationCommands(context, registry);
        registerChangeCommands(context, registry);
    }
}
