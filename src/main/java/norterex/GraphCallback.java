/*
 * Gets each row while the log graph is built. While new nodes are flagged, at most once per 250
 * ms, it builds a graph from the engine, stores it in the shared refresh state and hands it to the
 * UI. onRow returns true once the cancel token is set and false otherwise.
 */
package norterex;

import java.util.concurrent.atomic.AtomicBoolean;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Shows the log graph while a refresh builds it: at most every 250 ms, once new nodes have come in.
 */
final class GraphCallback implements GraphListener {
    private static final long INTERVAL_MS = 250;

    @NotNull
    private final LogGraphRefresher refresher;
    @NotNull
    private final LogListener ui;
    @NotNull
    private final RefreshState state;
    @NotNull
    private final CancelToken cancelToken;
    @NotNull
    private final AtomicBoolean hasNewNodes;
    /**
     * Starts at construction time, so the first intermediate graph comes no sooner than 250 ms
     * after this object is created.
     */
    private long lastUpdate = System.currentTimeMillis();

    GraphCallback(@NotNull LogGraphRefresher refresher, @NotNull LogListener ui, @NotNull RefreshState state, @NotNull CancelToken cancelToken,
                  @NotNull AtomicBoolean hasNewNodes, @NotNull GraphState graphState, @Nullable HeadMarker marker, @NotNull Model model) {
        this.refresher = refresher;
        this.ui = ui;
        this.state = state;
        this.cancelToken = cancelToken;
        this.hasNewNodes = hasNewNodes;
    }

    @Override
    public boolean onRow(int row, @NotNull CacheWalker walker, @NotNull CommitGraphEngine engine) {
        if (cancelToken.isCancelled()) {
            return true;
        }
        final long now = System.currentTimeMillis();
        // The flag is only read here, never cleared, so once it is set, each row after the
        // interval has passed triggers a new graph.
        if (hasNewNodes.get() && now - lastUpdate >= INTERVAL_MS) {
            lastUpdate = now;
            final OverlapInput graph = engine.createGraph();
            // The state's monitor guards writes to its graph field.
            synchronized (state) {
                state.graph = graph;
            }
            LogGraphRefresher.cacheLog.debug("Intermediate graph of " + refresher.getRepository() + " at row " + row);
            ui.graphChanged(graph, false);
        }
        return false;
    }
}
