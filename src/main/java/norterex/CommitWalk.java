/*
 * Builds a child index over a commit graph, then walks it from a start commit toward its
 * descendants. build runs the cache walker over the given commits and records, for each parent,
 * the commits naming it, keeping only first parents when firstParentOnly is set; it also remembers
 * the commit whose id equals rootId. walk then visits commits in ORDER and hands each one to the
 * callback with an iterable of its children before queuing those children.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CommitWalk {
  /**
   * Orders queued commits by depth, then timestamp, then id text; distinct commits must never
   * compare equal, or the TreeSet in walk would drop one of them.
   */
  private static final Comparator<Commit3> ORDER = (x, x1) -> {
    int compare = Integer.compare(x.getDepth(), x1.getDepth());
    if (compare != 0) {
      return compare;
    }

    compare = Long.compare(x.getTimestamp(), x1.getTimestamp());
    if (compare != 0) {
      return compare;
    }

    compare = x.getObjectId().name().compareTo(x1.getObjectId().name());
    Assertions.check((compare != 0) || (x == x1));
    return compare;
  };

  public static CommitWalk build(@NotNull Set commits, @Nullable ObjectId rootId, boolean firstParentOnly, @NotNull CacheWalker walker) throws GitException {
    Commit3[] rootNode = new Commit3[1];
    CommitMap parents = new CommitMap();
    parents.init(walker.closeBlocks());
    walker.walk(commits, (x, x1) -> {
      // The root commit is remembered but its parents are not indexed, and false is returned to
      // the walker for it.
      if (Objects.equals(x.getCommit(), rootId)) {
        rootNode[0] = x;
        return false;
      }

      x1.forEachParent(x, (x2, index, total) -> {
        Assertions.check(!x2.isVisited());
        if (firstParentOnly) {
          // With firstParentOnly, parents at index 1 and up are skipped, while returning true
          // keeps the parent loop going.
          if (index >= 1) {
            return true;
          }
        }

        // a value is either a single child commit or a List of them
        Object o = parents.get(x2);
        // Example: the first child A is stored as A, a second child B replaces it with the list
        // [A, B], and a third child is appended to that list.
        if (o == null) {
          parents.put(x2, x);
        } else if (o instanceof Commit3) {
          ArrayList list = new ArrayList();
          list.add((Commit3)o);
          list.add(x);
          parents.put(x2, list);
        } else {
          if (!(o instanceof List)) {
            throw new GitRuntimeException();
          }

          ((Collection)o).add(x);
        }

        return true;
      });
      return true;
    });
    return new CommitWalk(rootNode[0], parents);
  }

  private final Commit3 root;
  private final CommitMap parents;

  private CommitWalk(@Nullable Commit3 root, @NotNull CommitMap parents) {
    this.root = root;
    this.parents = parents;
  }

  @Nullable
  public Commit3 getRoot() {
    return this.root;
  }

  public void forEachChild(@NotNull Commit3 commit, @NotNull Consumer callback) {
    Object value = this.parents.get(commit);
    if (value == null) {
      return;
    }

    if (value instanceof Commit3) {
      callback.accept((Commit3)value);
    } else {
      if (!(value instanceof List)) {
        throw new GitRuntimeException();
      }

      Iterator iterator = ((List)value).iterator();

      while(iterator.hasNext()) {
        Commit3 child = (Commit3)iterator.next();
        callback.accept(child);
      }
    }

  }

  public void walk(@NotNull Commit3 commit, @NotNull BiConsumer callback) {
    TreeSet<Commit3> commits = new TreeSet(ORDER);
    commits.add(commit);

    // Each step takes the lowest commit by ORDER; a child queued by several parents is held only
    // once while it waits in the set.
    while(!commits.isEmpty()) {
      final Commit3 cur = Assertions.require(commits.pollFirst());
      commits.remove(cur);

      CommitIterable iterable = consumer -> {
        forEachChild(cur, consumer);
      };
      callback.accept(cur, iterable);
      forEachChild(cur, (Consumer<Commit3>) child -> commits.add(child));
    }

  }
}
