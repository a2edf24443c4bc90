/*
 * Defines the text command ids and binds them in two ways. registerEditCommands and
 * registerSearchCommands give each id a translated label and a keyboard shortcut in a
 * CommandRegistry. register attaches runnable cut, copy, paste and select all commands to a
 * CommandPanel. Those commands hold no widget: at run time they look up whichever control has the
 * focus, so one set serves every text view of the window. addTo places the cut, copy and paste ids
 * in a tool bar layout.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Text;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The commands of text views: their ids, their registration with labels and shortcuts, and the commands that work on
 * the focused text control.
 */
public final class TextCommands {
    /**
     * The ids are the keys shared by the registry, the tool bar model and the panel, so every call
     * for one command must use the same constant.
     */
    public static final String CUT = "text.cut";
    public static final String COPY = "text.copy";
    public static final String PASTE = "text.paste";
    public static final String SELECT_ALL = "text.selectAll";
    public static final String FIND = "text.find";
    public static final String FIND_NEXT = "text.findNext";
    public static final String FIND_PREVIOUS = "text.findPrevious";
    public static final String REPLACE = "text.replace";
    public static final String EDITOR_OPTIONS = "text.editorOptions";
    public static final String VIEW_OPTIONS = "text.viewOptions";

    private TextCommands() {
    }

    /**
     * SWT.MOD1 is the platform's main modifier (Ctrl, or Command on macOS), so cut is MOD1+X on
     * either.
     */
    public static void registerEditCommands(@NotNull CommandRegistry registry) {
        registry.register(CUT, Translations.translate("Cut")).setShortcut(SWT.MOD1, 'x');
        registry.register(COPY, Translations.translate("Copy")).setShortcut(SWT.MOD1, 'c');
        registry.register(PASTE, Translations.translate("Paste")).setShortcut(SWT.MOD1, 'v');
        registry.register(SELECT_ALL, Translations.translate("Select All")).setShortcut(SWT.MOD1, 'a');
    }

    /**
     * @param withReplace whether the replace command is registered, too
     */
    public static void registerSearchCommands(boolean withReplace, @NotNull CommandRegistry registry) {
        registry.register(FIND, Translations.translate("Find")).setShortcut(SWT.MOD1, 'f');
        // Find next and find previous share F3 and differ only by Shift; SWT.NONE means no
        // modifier.
        registry.register(FIND_NEXT, Translations.translate("Find Next")).setShortcut(SWT.NONE, SWT.F3);
        registry.register(FIND_PREVIOUS, Translations.translate("Find Previous")).setShortcut(SWT.SHIFT, SWT.F3);
        if (withReplace) {
            registry.register(REPLACE, Translations.translate("Replace")).setShortcut(SWT.MOD1, 'r');
        }
    }

    /** Adds the edit commands to the tool bar layout. */
    public static void addTo(@NotNull ToggleModel model) {
        model.add(CUT);
        model.add(COPY);
        model.add(PASTE);
    }

    /**
     * Registers the edit commands of the compare window in its panel; they work on the text view that has the focus.
     */
    public static void register(@NotNull CompareView view, @NotNull Object window, @Nullable Object editorContext,
                                @NotNull UiContext ui, @NotNull CommandPanel panel, @Nullable Object provider) {
        // The number selects the operation in FocusedTextCommand.execute; the labels repeat those
        // given in registerEditCommands.
        panel.register(CUT, new FocusedTextCommand(Translations.translate("Cut"), 0));
        panel.register(COPY, new FocusedTextCommand(Translations.translate("Copy"), 1));
        panel.register(PASTE, new FocusedTextCommand(Translations.translate("Paste"), 2));
        panel.register(SELECT_ALL, new FocusedTextCommand(Translations.translate("Select All"), 3));
    }

    private static final class FocusedTextCommand extends Command {
        /** 0 cut, 1 copy, 2 paste, 3 select all */
        private final int operation;

        FocusedTextCommand(@NotNull String label, int operation) {
            super(label);
            this.operation = operation;
        }

        @Override
        protected void execute() {
            // The focus is read when the command runs, so it acts on whichever pane holds it; if
            // the focus is on neither a StyledText nor a Text, nothing happens.
            final Control focus = Display.getDefault().getFocusControl();
            if (focus instanceof StyledText text) {
                // Any value other than 0, 1 or 2 falls to select all, so 3 and out of range
                // numbers behave alike.
                switch (operation) {
                    case 0 -> text.cut();
                    case 1 -> text.copy();
                    case 2 -> text.paste();
                    default -> text.selectAll();
                }
            } else if (focus instanceof Text text) {
                switch (operation) {
                    case 0 -> text.cut();
                    case 1 -> text.copy();
                    case 2 -> text.paste();
                    default -> text.selectAll();
                }
            }
        }
    }
}
