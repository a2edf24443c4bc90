package norterex;

import com.miratra.norterex.AppContext;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The output tab of the working tree window: the output of the git commands that ran last.
 */
final class OutputTab {
    @NotNull
    private final Display display;
    private final CommandLogState log = new CommandLogState();
    @Nullable
    private StyledText text;

    OutputTab(@NotNull Display display, @NotNull AppContext appContext) {
        this.display = display;
    }

    @NotNull
    public TabView createTab(@NotNull String id, @NotNull TabSelection tabSelection) {
        return new TabView(id, Translations.get("Output"), tabSelection) {
            @NotNull
            @Override
            protected Control createControl(@NotNull Composite parent) {
                text = new StyledText(parent, SWT.MULTI | SWT.READ_ONLY | SWT.V_SCROLL | SWT.H_SCROLL);
                update();
                return text;
            }
        };
    }

    public void clear() {
        log.clear();
        display.asyncExec(this::update);
    }

    public void dispose() {
        if (text != null && !text.isDisposed()) {
            text.dispose();
        }
        text = null;
    }

    private void update() {
        if (text != null && !text.isDisposed()) {
            log.renderInto(text);
        }
    }
}
