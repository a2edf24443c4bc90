package norterex;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Joins the refs of a graph node with the branch information: a local branch and its upstream on the same node become a pair.
 */
public class Merger {

  /**
   * @param refs           the refs of the node, null when it has none
   * @param filter         refs to leave out, null to keep all
   * @param keepUpstreams  whether a paired upstream stays among the single refs too
   */
  @Nullable
  public static RefSnapshot2 merge(@NotNull ObjectId key, @Nullable RefSnapshot2 refs, @NotNull BranchMap branchMap,
                                   @Nullable Predicate<Branch> filter, boolean keepUpstreams) {
    if (refs == null) {
      return null;
    }
    final List<Object> singles = new ArrayList<>();
    for (Object ref : refs.getSingles()) {
      if (!(ref instanceof Branch branch) || filter == null || !filter.test(branch)) {
        singles.add(ref);
      }
    }
    final Set<Object> present = new HashSet<>(singles);
    final Map<Branch, Branch> pairs = new LinkedHashMap<>();
    for (Object ref : singles) {
      if (ref instanceof Branch branch && branch.isLocal()) {
        final Branch upstream = branchMap.getUpstream(branch);
        if (upstream != null && present.contains(upstream)) {
          pairs.put(branch, upstream);
        }
      }
    }
    if (!keepUpstreams) {
      singles.removeAll(pairs.values());
    }
    final Map<Object, Object> result = new LinkedHashMap<>(refs.getResult());
    result.putAll(pairs);
    return new RefSnapshot2(refs.getGroups(), singles, !refs.getGroups().isEmpty() || !singles.isEmpty(), refs.getMapping(), result);
  }
}
