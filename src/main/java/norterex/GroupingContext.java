/*
 * Bundles a Database, a TagGrouping and options with an index from each ref matching the grouping
 * to the object id holding it, built once in the constructor. withRefs hands out GroupedRefs that
 * each get their own copy of the requested refs plus the shared index, mapping and settings.
 * process goes further and walks commits from the given ids, feeding each reached commit into that
 * collector. create and of are plain factories.
 */
package norterex;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public final class GroupingContext {

    @NotNull
    private final Database repository;
    @NotNull
    private final Map refToGroup;
    @NotNull
    private final TagGrouping mapping;
    @NotNull
    private final TagGroupingOptions settings;

    public static GroupedRefs process(@NotNull GroupingContext context,
                                       @NotNull Set ids,
                                       @NotNull Set refs,
                                       @NotNull CommitVisitor visitor,
                                       @NotNull CancelMonitor monitor) throws GitException
    {
        GroupedRefs refMap = context.withRefs(refs);
        TagGrouping mapping = context.mapping;
        // With no group or single patterns nothing can match, so the commit walk is skipped and
        // the GroupedRefs is returned holding only the refs.
        if (!mapping.getGroupPatterns().isEmpty() || !mapping.getSinglePatterns().isEmpty()) {
            visitor.visit(ids, (id, index, walker) -> {
                // Checked once per visited start id, so cancelling stops the walk before the next
                // id is collected.
                monitor.checkCancelled();
                return refMap.collect(id, consumer -> walker.walk((commitId, index1, index2) -> consumer.consume(commitId, index1, index2)));
            });
        }
        return refMap;
    }

    public static GroupedRefs create(@NotNull Set refs, @NotNull Database repository, @NotNull TagGrouping mapping, @NotNull TagGroupingOptions settings) {
        return new GroupingContext(repository, mapping, settings).withRefs(refs);
    }

    public static GroupingContext of(@NotNull Database repository, @NotNull TagGrouping mapping, @NotNull TagGroupingOptions options) {
        return new GroupingContext(repository, mapping, options);
    }

    @NotNull
    public static Database getRepository(GroupingContext context) {
        return context.repository;
    }

    /**
     * Groupings are compared by their pattern strings in order, not by identity. The ref index is
     * left out because it is derived from the repository and mapping.
     */
    public static boolean isEquivalent(@NotNull GroupingContext context1, @NotNull GroupingContext context2) {
        return TagGrouping.sameAs(context1.mapping, context2.mapping)
                && Objects.equals(context1.settings, context2.settings)
                && context1.repository.equals(context2.repository);
    }

    private GroupingContext(@NotNull Database repository, @NotNull TagGrouping mapping, @NotNull TagGroupingOptions settings) {
        this.repository = repository;
        this.mapping = mapping;
        this.settings = settings;
        refToGroup = buildIndex(repository, mapping);
    }

    @NotNull
    public TagGrouping getMapping() {
        return mapping;
    }

    @NotNull
    public Set getRefs(ObjectId id) {
        return repository.getRefs(id);
    }

    public GroupedRefs withRefs(@NotNull Set refs) {
        // The refs are copied into a new HashSet, so later changes to the caller's set don't reach
        // the GroupedRefs.
        return new GroupedRefs(new HashSet<>(refs), repository, refToGroup, mapping, settings);
    }

    /**
     * Scans every object id's refs and keeps those matched as a group or single. A ref listed
     * under two ids keeps whichever id is put last. The result is wrapped read-only.
     */
    private static Map buildIndex(Database repository, TagGrouping mapping) {
        Map refMap = new HashMap<>();
        for (ObjectId id : (Set<ObjectId>) repository.getObjectIds()) {
            for (Branch ref : (Set<Branch>) repository.getRefs(id)) {
                if (TagGrouping.matches(ref, mapping)) {
                    refMap.put(ref, id);
                }
            }
        }
        return Collections.unmodifiableMap(refMap);
    }
}
