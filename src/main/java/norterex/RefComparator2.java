package norterex;

import java.util.Comparator;

import org.jetbrains.annotations.NotNull;

/**
 * Orders refs: HEAD first, then local branches, remote branches, tags and other refs, each by name.
 */
public final class RefComparator2 implements Comparator<Branch> {
  public static final RefComparator2 INSTANCE = new RefComparator2();
  public static final RefComparator2 DEFAULT = INSTANCE;
  public static final RefComparator2 DEFAULT_ORDER = INSTANCE;
  public static final RefComparator2 COMPARATOR = INSTANCE;
  public static final RefComparator2 BY_NAME = INSTANCE;

  private RefComparator2() {
  }

  @Override
  public int compare(Branch left, Branch right) {
    return compareRefs(left, right);
  }

  public int compareRefs(@NotNull Branch left, @NotNull Branch right) {
    final int result = Integer.compare(rank(left), rank(right));
    return result != 0 ? result : left.getName().compareTo(right.getName());
  }

  static int rank(@NotNull Branch ref) {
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
