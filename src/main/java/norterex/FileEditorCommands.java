package norterex;

import org.eclipse.swt.SWT;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The commands of the file editor: reloading the file and going to a line.
 */
public final class FileEditorCommands {
    public static final String RELOAD = "fileEditor.reload";
    public static final String GO_TO_LINE = "fileEditor.goToLine";

    private FileEditorCommands() {
    }

    public static void register(@Nullable String context, @NotNull CommandRegistry registry) {
        registry.register(RELOAD, Translations.translate("Reload")).setContext(context).setShortcut(SWT.NONE, SWT.F5);
        registry.register(GO_TO_LINE, Translations.translate("Go to Line")).setContext(context).setShortcut(SWT.MOD1, 'l');
    }
}
