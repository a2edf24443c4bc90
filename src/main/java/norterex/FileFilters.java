/*
 * Builds parallel lists of filter names and patterns for a file dialog: an optional extension
 * filter comes first, then an all-files entry. applyTo sets the title and both lists on the
 * dialog. Both lists must keep the same length and order, because the dialog pairs each name with
 * the pattern at the same index.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.FileDialog;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The title and the file name filters of a file dialog.
 */
final class FileFilters {
    @NotNull
    private final List<String> names = new ArrayList<>();
    @NotNull
    private final List<String> patterns = new ArrayList<>();
    @NotNull
    private final String title;

    private FileFilters(@NotNull String title) {
        this.title = title;
    }

    /** The extension filter first, if any, then one for all files. */
    @NotNull
    static FileFilters of(@Nullable ExtensionFilter extensions, @NotNull NamedFilter allFiles, @NotNull String title) {
        final FileFilters filters = new FileFilters(title);
        if (extensions != null) {
            filters.names.add(extensions.name);
            filters.patterns.add(extensions.pattern);
        }
        filters.names.add(allFiles.name);
        // The all-files pattern depends on the platform, "*.*" on Windows and "*" elsewhere, while
        // its name comes from allFiles.
        filters.patterns.add(OsUtil.isWindows() ? "*.*" : "*");
        return filters;
    }

    void applyTo(@NotNull FileDialog dialog) {
        dialog.setText(title);
        dialog.setFilterNames(names.toArray(new String[0]));
        dialog.setFilterExtensions(patterns.toArray(new String[0]));
    }
}
