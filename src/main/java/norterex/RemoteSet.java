/*
 * Gathers the refs and branches a repository view cares about from a ref snapshot and a
 * comparator. forRepository unions the snapshot pointer, tags, the comparator's refs and the refs
 * found for stale entries, then derives the branch of each, adding the upstream of any LocalRef.
 * All three sets are copied into immutable sets, so an instance never changes after construction.
 */
package norterex;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;

public class RemoteSet {
  public static final RemoteSet EMPTY = new RemoteSet(Collections.emptySet(), Collections.emptySet(), Collections.emptySet());
  /**
   * Holds branches, not the refs: forRepository passes the derived branch set here.
   */
  @NotNull
  private final Set ids;
  @NotNull
  private final Set refs;
  @NotNull
  private final Set remotes;

  public static RemoteSet forRepository(@NotNull RefSnapshot snapshot, @NotNull RefComparator comparator) {
    if (snapshot == null) {
      reportNull(0);
    }

    if (comparator == null) {
      reportNull(1);
    }

    Set<LocalRef> remotes = collectRemotes(snapshot);
    // A null pointer adds nothing instead of a null element.
    Set ids = Lists.union(new Collection[]{snapshot.getPointer() != null ? Lists.asSet(new RefPredicates[]{snapshot.getPointer()}) : Set.of(), snapshot.getTags(), comparator.getRefs(), remotes});
    Set<Branch> objectIds = new HashSet();
    Iterator<RefPredicates> it = ids.iterator();

    while(it.hasNext()) {
      RefPredicates id = it.next();
      objectIds.add(id.getBranch());
      // A tracking ref contributes both its own branch and its upstream; other refs add only their
      // branch.
      Branch remote = id instanceof LocalRef tracking ? tracking.getUpstream() : null;
      if (remote != null) {
        objectIds.add(remote);
      }
    }

    return new RemoteSet(objectIds, ids, remotes);
  }

  private RemoteSet(@NotNull Set branches, Set refs, @NotNull Set remotes) {
    if (branches == null) {
      reportNull(2);
    }

    if (remotes == null) {
      reportNull(3);
    }

    // Set.copyOf throws NullPointerException on a null collection or element, including refs,
    // which has no null check of its own.
    this.ids = Set.copyOf(branches);
    this.refs = Set.copyOf(refs);
    this.remotes = Set.copyOf(remotes);
  }

  @NotNull
  public Set getIds() {
    Set result = this.ids;
    if (result == null) {
      reportNull(4);
    }

    return result;
  }

  @NotNull
  public Set getRefs() {
    Set result = this.refs;
    if (result == null) {
      reportNull(5);
    }

    return result;
  }

  @NotNull
  public Set getRemotes() {
    Set result = this.remotes;
    if (result == null) {
      reportNull(6);
    }

    return result;
  }

  @NotNull
  private static Set collectRemotes(@NotNull RefSnapshot snapshot) {
    if (snapshot == null) {
      reportNull(7);
    }

    // Stale refs whose pointer lookup yields null are dropped.
    Set refsByRemote = (Set) snapshot.getStaleRefs().stream().map((s) -> {
      return RefSnapshot.findPointer(s, snapshot);
    }).filter((w) -> {
      return w != null;
    }).collect(Collectors.toSet());
    if (refsByRemote == null) {
      reportNull(8);
    }

    return refsByRemote;
  }

  /**
   * Indexes 4, 5, 6 and 8 are return checks and throw IllegalStateException; the rest name an
   * argument position: 1 gives 1, 3 gives 2, and 0, 2 and 7 give 0.
   */
  private static void reportNull(int i) {
    String msg;
    switch (i) {
      case 4:
      case 5:
      case 6:
      case 8:
        msg = "@NotNull method must not return null";
        break;
      default:
        msg = "Argument %s for @NotNull parameter must not be null";
    }

    int size;
    switch (i) {
      case 4:
      case 5:
      case 6:
      case 8:
        size = 0;
        break;
      default:
        size = 1;
    }

    Object[] args = new Object[size];
    switch (i) {
      case 1:
        args[0] = "1";
        break;
      case 3:
        args[0] = "2";
        break;
      case 4:
      case 5:
      case 6:
      case 8:
        break;
      default:
        args[0] = "0";
    }

    String msg1 = String.format(msg, args);
    RuntimeException t;
    switch (i) {
      case 4:
      case 5:
      case 6:
      case 8:
        t = new IllegalStateException(msg1);
        break;
      default:
        t = new IllegalArgumentException(msg1);
    }

    throw t;
  }
}
