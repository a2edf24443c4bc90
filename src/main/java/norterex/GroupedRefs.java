package norterex;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Collects, for each commit of a set, the tags of the commit and its ancestors into the groups of a tag grouping.
 */
public final class GroupedRefs {
    @NotNull
    private final Set commits;
    @NotNull
    private final Database repository;
    // the refs that the grouping knows, with their commit
    @NotNull
    private final Map refToGroup;
    @NotNull
    private final TagGrouping mapping;
    @NotNull
    private final TagGroupingOptions settings;
    private final Map result = new HashMap();
    private final UnionNodeFactory nodeFactory = new UnionNodeFactory();

    GroupedRefs(@NotNull Set commits, @NotNull Database repository, @NotNull Map refToGroup, @NotNull TagGrouping mapping, @NotNull TagGroupingOptions settings) {
        this.commits = commits;
        this.repository = repository;
        this.refToGroup = refToGroup;
        this.mapping = mapping;
        this.settings = settings;
    }

    /** Groups the tags found on the commit and on the ancestors that the walk visits. */
    public boolean collect(@NotNull ObjectId id, @NotNull GroupConsumer walk) throws GitException {
        if (!commits.contains(id)) {
            return true;
        }
        RefGroupCollector collector = RefGroupCollector.create(id, mapping, settings, result, nodeFactory);
        if (!settings.getUseOlderOnly()) {
            addRefs(collector, id, 0);
        }
        boolean goOn = walk.walk((commitId, distance, index) -> {
            addRefs(collector, commitId, distance + 1);
            return true;
        });
        result.put(id, collector.buildResult());
        return goOn;
    }

    /** Like {@link #collect}, for walks that can't report a {@link GitException}. */
    public void add(@NotNull ObjectId id, @NotNull GroupConsumer walk) {
        try {
            collect(id, walk);
        } catch (GitException e) {
            throw new GitRuntimeException(e);
        }
    }

    @NotNull
    public GroupMappings build() {
        return new GroupMappings(new HashMap(result), mapping);
    }

    private void addRefs(@NotNull RefGroupCollector collector, @NotNull ObjectId commitId, int line) {
        for (Object ref : repository.getRefs(commitId)) {
            if (refToGroup.containsKey(ref)) {
                collector.add((Branch) ref, line);
            }
        }
    }
}
