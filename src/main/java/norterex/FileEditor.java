/*
 * Checks that the requested file is a regular file and throws a GitException naming its displayed
 * path otherwise. It then launches the editor with the request's syntax, verifier and save
 * callback, and defers handling of the launch result to the SWT UI thread through asyncExec.
 */
package norterex;

import java.nio.file.Files;

import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;

/**
 * Opens the editor window for a file on the UI thread.
 */
public final class FileEditor {
    @NotNull
    private final UiContext uiContext;

    public FileEditor(@NotNull UiContext uiContext) {
        this.uiContext = uiContext;
    }

    public void edit(@NotNull FileEditRequest request) throws GitException {
        if (!Files.isRegularFile(request.file())) {
            throw new GitException("The file " + NioFiles.display(request.file()) + " does not exist.");
        }
        final Result editor = EditorLauncher.launch(request.file(), request.syntax(), null, request.verifier(), request.onSaved());
        Display.getDefault().asyncExec(() -> editor.handleSuccess(uiContext));
    }
}
