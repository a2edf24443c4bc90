package norterex;

import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The refs chosen to be shown and pinned in a repository's views, and the order the refs are listed in.
 */
public final class RefComparator {
  /**
   * Pins nothing, shows no branch and has no list entries.
   */
  public static final RefComparator DEFAULT = new RefComparator(Set.of(), Set.of(), Map.of());

  @NotNull private final Set<Branch> refs;
  @NotNull private final Set<Branch> branches;
  @NotNull private final Map<Branch, RefData> refData;

  /**
   * @param refs     the refs pinned to the top
   * @param branches the local branches shown
   * @param refData  the ref list entries of the refs
   */
  public RefComparator(@NotNull Set<Branch> refs, @NotNull Set<Branch> branches, @NotNull Map<Branch, RefData> refData) {
    this.refs = refs;
    this.branches = branches;
    this.refData = refData;
  }

  @NotNull
  public Set<Branch> getRefs() {
    return refs;
  }

  @NotNull
  public Set<Branch> getBranches() {
    return branches;
  }

  @Nullable
  public RefData getRefData(@NotNull Branch ref) {
    return refData.get(ref);
  }

  /**
   * Numbers in names are ordered low to high.
   */
  public int compare(@NotNull Branch left, @NotNull Branch right, boolean pinnedFirst) {
    return compare(left, right, pinnedFirst, false);
  }

  /**
   * @param pinnedFirst     whether the pinned refs come before the others
   * @param numbersReversed whether numbers in names are ordered from high to low (newest versions first)
   */
  public int compare(@NotNull Branch left, @NotNull Branch right, boolean pinnedFirst, boolean numbersReversed) {
    if (pinnedFirst) {
      // Arguments are swapped so that a pinned ref (true) sorts before an unpinned one.
      final int pinned = Boolean.compare(refs.contains(right), refs.contains(left));
      if (pinned != 0) {
        return pinned;
      }
    }
    // Within the same pin state, refs sort by kind rank before name.
    final int kind = Integer.compare(RefKindComparator.rank(left), RefKindComparator.rank(right));
    if (kind != 0) {
      return kind;
    }
    final int byName = compareNames(left.getName(), right.getName(), numbersReversed);
    // Names that are equal in natural order, such as "v01" and "v1" or "Main" and "main", fall
    // back to the plain case-sensitive order. So only identical names compare as 0.
    return byName != 0 ? byName : left.getName().compareTo(right.getName());
  }

  /**
   * Natural order: digit runs compare as numbers, other characters case-insensitively. "v2" sorts
   * before "v10"; reversed, "v10" comes first.
   */
  private static int compareNames(@NotNull String a, @NotNull String b, boolean numbersReversed) {
    int i = 0, j = 0;
    while (i < a.length() && j < b.length()) {
      final char ca = a.charAt(i), cb = b.charAt(j);
      if (Character.isDigit(ca) && Character.isDigit(cb)) {
        final int endA = digitsEnd(a, i), endB = digitsEnd(b, j);
        // Strips leading zeros but keeps one digit: "007" becomes "7" and "000" becomes "0".
        final String na = a.substring(i, endA).replaceFirst("^0+(?=.)", ""), nb = b.substring(j, endB).replaceFirst("^0+(?=.)", "");
        // Compares by length, then text, so digit runs of any length work without parsing or
        // overflow.
        int result = na.length() != nb.length() ? Integer.compare(na.length(), nb.length()) : na.compareTo(nb);
        if (result != 0) {
          return numbersReversed ? -result : result;
        }
        i = endA;
        j = endB;
      }
      else {
        final int result = Character.compare(Character.toLowerCase(ca), Character.toLowerCase(cb));
        if (result != 0) {
          return result;
        }
        i++;
        j++;
      }
    }
    // The name with less left over sorts first: "v1" before "v1a".
    return Integer.compare(a.length() - i, b.length() - j);
  }

  private static int digitsEnd(@NotNull String s, int from) {
    int end = from;
    while (end < s.length() && Character.isDigit(s.charAt(end))) {
      end++;
    }
    return end;
  }
}
