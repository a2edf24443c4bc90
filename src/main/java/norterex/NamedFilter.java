package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A filter of a file dialog that shows all files under the given name.
 */
final class NamedFilter {
    @NotNull
    final String name;

    NamedFilter(@NotNull String name) {
        this.name = name;
    }
}
