/*
 * Holds a window title plus the collector, settings and sink for one tool run. run() passes the
 * settings and sink to the collector together with the collector's default options, and getTitle
 * returns the title as given.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A tool run prepared for the selection of a window: runs the tool on what was collected.
 */
public final class HistorySession {
    @NotNull
    private final String title;
    @NotNull
    private final Collector collector;
    @NotNull
    private final Settings settings;
    @NotNull
    private final RefreshSink sink;
    @NotNull
    private final UiContext uiContext;

    HistorySession(@NotNull String title, @NotNull Collector collector, @NotNull Settings settings, @NotNull RefreshSink sink,
                   @NotNull UiContext uiContext) {
        this.title = title;
        this.collector = collector;
        this.settings = settings;
        this.sink = sink;
        this.uiContext = uiContext;
    }

    @NotNull
    public String getTitle() {
        return title;
    }

    public void run() {
        collector.run(settings, sink, Collector.defaultOptions());
    }
}
