/*
 * Sorts refs by a rank taken from their kind, then by full name. Every constant is the same single
 * instance, so each gives the same order.
 */
package norterex;

import java.util.Comparator;

import org.jetbrains.annotations.NotNull;

/**
 * Orders refs: HEAD first, then local branches, remote branches, tags and other refs, each by name.
 */
public final class RefKindComparator implements Comparator<Branch> {
  public static final RefKindComparator INSTANCE = new RefKindComparator();
  public static final RefKindComparator DEFAULT = INSTANCE;
  public static final RefKindComparator DEFAULT_ORDER = INSTANCE;
  public static final RefKindComparator COMPARATOR = INSTANCE;
  public static final RefKindComparator BY_NAME = INSTANCE;

  private RefKindComparator() {
  }

  @Override
  public int compare(Branch left, Branch right) {
    return compareRefs(left, right);
  }

  public int compareRefs(@NotNull Branch left, @NotNull Branch right) {
    // Rank decides first and names only break ties; for example, two remote branches both rank 2
    // and are ordered by String.compareTo.
    final int result = Integer.compare(rank(left), rank(right));
    return result != 0 ? result : left.getName().compareTo(right.getName());
  }

  static int rank(@NotNull Branch ref) {
    // The checks run in this order, so a ref that is both HEAD and local ranks 0.
    if (ref.isHead()) {
      return 0;
    }
    if (ref.isLocal()) {
      return 1;
    }
    if (ref.isRemote()) {
      return 2;
    }
    return ref.isTag() ? 3 : 4;
  }
}
