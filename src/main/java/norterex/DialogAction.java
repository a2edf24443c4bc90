package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A button or link of a dialog: its title, how it is shown and the handler that receives the spans of its text.
 */
public final class DialogAction implements FormattedText {
    /** The default button, which closes the dialog. */
    public static final DialogAction DEFAULT = new DialogAction(new DialogOptions(true, true, false), "OK");

    @NotNull
    private final DialogOptions options;
    @NotNull
    private final String title;
    @Nullable
    private SpanHandler handler;

    public DialogAction(@NotNull DialogOptions options, @NotNull String title) {
        this.options = options;
        this.title = title;
    }

    @NotNull
    public DialogOptions getOptions() {
        return options;
    }

    @NotNull
    @Override
    public String getText() {
        return title;
    }

    @Nullable
    public SpanHandler getHandler() {
        return handler;
    }

    public void setHandler(@Nullable SpanHandler handler) {
        this.handler = handler;
    }
}
