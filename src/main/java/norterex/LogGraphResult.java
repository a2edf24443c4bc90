package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * What building a log graph gave: the log, the tag grouping its refs were grouped by, the refs of its commits before
 * and after, and the upstreams of the local branches.
 */
public final class LogGraphResult {
    @NotNull
    private final Merger logGraph;
    @NotNull
    private final TagGrouping tagGrouping;
    @NotNull
    private final GroupMappings nodes;
    @NotNull
    private final GroupMappings edges;
    @NotNull
    private final BranchMap roots;

    public LogGraphResult(@NotNull Merger logGraph, @NotNull TagGrouping tagGrouping, @NotNull GroupMappings nodes, @NotNull GroupMappings edges,
                          @NotNull BranchMap roots) {
        this.logGraph = logGraph;
        this.tagGrouping = tagGrouping;
        this.nodes = nodes;
        this.edges = edges;
        this.roots = roots;
    }

    @NotNull
    public Merger getLogGraph() {
        return logGraph;
    }

    @NotNull
    public TagGrouping getTagGrouping() {
        return tagGrouping;
    }

    @NotNull
    public GroupMappings getNodes() {
        return nodes;
    }

    @NotNull
    public GroupMappings getEdges() {
        return edges;
    }

    @NotNull
    public BranchMap getRoots() {
        return roots;
    }
}
