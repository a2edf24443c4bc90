package norterex;

import java.util.List;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The graph of a log window: its commit rows with their ref and note labels.
 */
public interface LogGraphView {
    /** The ref label of the commit's row at the point, null if there is none. */
    @Nullable
    BranchSelection getRefAt(@NotNull Point point, @NotNull CommitChange commit);

    /** The note label of the commit's row at the point, null if there is none. */
    @Nullable
    NoteEntry getNoteAt(@NotNull Point point, @NotNull CommitChange commit);

    /** The control the graph is drawn on. */
    @NotNull
    Control getControl();

    /** The log the graph shows now, null before one is shown. */
    @Nullable
    DisplayedGraph getDisplayed();

    /** The rows the user has selected, as {@link CommitChange}s. */
    @NotNull
    Set getSelectedCommits();

    void addSelectionListener(@NotNull SelectionListener listener);

    /** Called when the rows of the graph were updated. */
    void addUpdateListener(@NotNull Consumer<LogGraphView> listener);

    /** Called when the graph shows another log model. */
    void addModelListener(@NotNull Consumer<LogGraphView> listener);

    void repaint();

    /** Restores the column widths and the scroll position the view had. */
    void restoreState();

    /** Adds a listener told about each row laid out for the graph. */
    void addGraphListener(@NotNull GraphListener listener);

    /** Sets what runs the commit actions on the changes of the selected rows. */
    void setCommitActionHandler(@NotNull BiConsumer<List<CommitChange>, TaskSink> handler);

    /** Gives the sink the commit actions on the changes of the selected rows. */
    void runCommitActions(@NotNull TaskSink sink);

    /** Sets what fills the context menu of the graph. */
    void setMenuHandler(@NotNull PopupMenuProvider handler);
}
