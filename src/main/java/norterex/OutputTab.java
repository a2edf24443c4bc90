/*
 * Shows the command lines, output and errors of the window's git commands in a read-only SWT text
 * control, keeping them in a CommandLogState. Commands write through the Sink, which appends to
 * the log and queues update on the display thread. update renders the whole log into the control
 * and scrolls to its end. The control exists only from createTab's createControl until dispose,
 * and update does nothing outside that span. setActions picks the commands of the control's
 * context menu, which is rebuilt each time it opens.
 */
package norterex;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import com.miratra.norterex.AppContext;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The output tab of the working tree window: the output of the git commands that ran last.
 */
final class OutputTab {
    @NotNull
    private final Display display;
    private final CommandLogState log = new CommandLogState();
    private final List<Command> actions = new ArrayList<>();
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
                text.setMenu(createMenu(text));
                // Renders whatever was logged before the control existed.
                update();
                return text;
            }
        };
    }

    /** The commands of the output's context menu: those of the map with the given keys. */
    public void setActions(@NotNull List<ActionKey> keys, @NotNull ActionMap map) {
        // Replaces the earlier actions; keys the map has no command for are skipped.
        actions.clear();
        for (ActionKey key : keys) {
            final Command command = map.find(key);
            if (command != null) {
                actions.add(command);
            }
        }
    }

    /** The sink of the window's git commands: their command lines, output and errors show in the tab as they come. */
    @NotNull
    CommandOutputSink createSink() {
        return new Sink();
    }

    public void clear() {
        log.clear();
        // The control is only touched on the display thread, through asyncExec.
        display.asyncExec(this::update);
    }

    public void dispose() {
        // After dispose, update and later refreshes find no control and do nothing.
        if (text != null && !text.isDisposed()) {
            text.dispose();
        }
        text = null;
    }

    @NotNull
    private Menu createMenu(@NotNull Control control) {
        final Menu menu = new Menu(control);
        // Rebuilding the items on each show picks up the current actions and their enabled state.
        menu.addListener(SWT.Show, event -> {
            for (MenuItem item : menu.getItems()) {
                item.dispose();
            }
            for (Command command : actions) {
                command.updateEnabled();
                final MenuItem item = new MenuItem(menu, SWT.PUSH);
                // A command without a label shows its id.
                item.setText(command.getLabel() != null ? command.getLabel() : command.getId());
                item.setEnabled(command.isEnabled());
                item.addListener(SWT.Selection, e -> command.run());
            }
        });
        return menu;
    }

    private void append(@NotNull String text, boolean error, boolean command) {
        log.append(text, error, command);
        // Each line is flushed and a refresh queued at once, so output appears while the command
        // still runs.
        log.flushLog();
        display.asyncExec(this::update);
    }

    private final class Sink implements CommandOutputSink, OutputMode {
        @Override
        public OutputMode getOutputMode() {
            return this;
        }

        @Override
        public void printLine(@NotNull String line) {
            append(line, false, false);
        }

        @Override
        public void printError(@NotNull String line) {
            append(line, true, false);
        }

        // the command starts with the executable that runs it
        @Override
        public void showExecutedCommand(@Nullable Path repo, @NotNull List command) {
            // The first element is dropped before formatting, so for [git, status] only [status]
            // is formatted with the repository.
            append(CommandLog.format(repo, command.subList(1, command.size())), false, true);
        }

        @Override
        public void printOutput(@NotNull String line) {
            printLine(line);
        }

        @Override
        public void printGitMessage(@NotNull String line) {
            // Git's message lines count as errors only when they start with "fatal: " or "error:
            // "; progress and warnings show as normal output.
            append(line, line.startsWith("fatal: ") || line.startsWith("error: "), false);
        }

        @Override
        public void onMessage(@NotNull String line) {
            printLine(line);
        }
    }

    private void update() {
        if (text != null && !text.isDisposed()) {
            log.renderInto(text);
            // Scrolls to the last line after each render, so the newest output stays in view.
            text.setTopIndex(text.getLineCount() - 1);
        }
    }
}
