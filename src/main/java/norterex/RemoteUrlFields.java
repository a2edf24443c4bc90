package norterex;

import java.nio.file.Path;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Fields for the URL of a remote: a URL or a local path, relative paths being relative to the repository.
 */
final class RemoteUrlFields {
    private RemoteUrlFields() {
    }

    @NotNull
    static LabeledField create(@Nullable String hint, @NotNull Path repositoryPath, @NotNull Composite parent) {
        return createWithLabel("URL", hint, repositoryPath, parent);
    }

    @NotNull
    static LabeledField createWithLabel(@NotNull String label, @Nullable String hint, @NotNull Path repositoryPath,
                                        @NotNull Composite parent) {
        final LabeledField field = LabeledField.create(label, parent);
        field.setHint(hint);
        field.getControl().setToolTipText("A URL or a local path; relative paths are relative to " + repositoryPath);
        return field;
    }
}
