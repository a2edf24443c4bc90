/*
 * Classifies commits during a walk that starts at options.start and follows parents. A node is
 * classified only once it has been marked visited, either because it is the start or because it is
 * a parent of a node classified earlier. Each node's verdict is merged with any verdict already
 * stored in results, and that merged value is passed on to its parents. The visited set and the
 * results map together carry state from child to parent across calls.
 */
package norterex;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.BiFunction;

import org.jetbrains.annotations.NotNull;

class ClassifyingVisitor implements NodeVisitor {
    private final Set visited;
    private final Map results;
    final SearchOptions options;

    ClassifyingVisitor(SearchOptions options) {
        this.options = options;
        this.visited = new HashSet();
        this.results = new HashMap();
    }

    @Override
    @NotNull
    public Verdict classify(@NotNull CommitGraphNode node, @NotNull WalkState state) throws GitException {
        ObjectId id = node.getId();
        if (Objects.equals(id, this.options.start)) {
            this.visited.add(id);
        }

        if (!this.visited.contains(id)) {
            return Verdict.IGNORED;
        } else {
            Verdict common;
            // A null allowed set admits every id. Exclusion is checked before the parent count, so
            // a merge commit outside the set is EXCLUDED rather than MERGE.
            if (this.options.allowed != null && !this.options.allowed.contains(id)) {
                common = Verdict.EXCLUDED;
            } else if (state.countParents(node) >= 2) {
                common = Verdict.MERGE;
            } else {
                common = Verdict.VISIT;
            }

            Verdict prev = (Verdict)this.results.compute(id, (BiFunction<ObjectId, Verdict, Verdict>) (key, old) -> {
                return SearchOptions.combine(common, old);
            });
            // parents inherit the verdict of the child they were reached from
            state.forEachParent(node, (parentRef) -> {
                this.visited.add(parentRef);
                this.results.compute(parentRef, (BiFunction<ObjectId, Verdict, Verdict>) (key, old) -> {
                    return SearchOptions.combine(prev, old);
                });
                return false;
            });

            return prev;
        }
    }
}
