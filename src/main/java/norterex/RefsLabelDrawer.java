/*
 * Draws one box that counts the refs of several DrawContexts, such as "3 branches", and builds a
 * tooltip listing their names. The constructor totals getRefCount over the contexts and puts each
 * ref's name in the tag list when it has a SignatureType and in the branch list otherwise.
 * layoutCell uses those lists to pick the noun, and describeTooltip sorts and shortens them.
 */
package norterex;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.jetbrains.annotations.Nullable;

class RefsLabelDrawer extends ColumnCell {
  private final int fontSize;
  private final Color foreground;
  private final Color background;
  private final Color border;
  private final List refs;
  private final int refCount;
  private final List branchNames;
  private final List tagNames;

  protected RefsLabelDrawer(List refs, int fontSize, @Nullable Color foreground, @Nullable Color background, @Nullable Color border, CommitRefRow elem) {
    super(elem, Integer.MAX_VALUE);
    this.refs = refs;
    this.fontSize = fontSize;
    this.foreground = foreground;
    this.background = background;
    this.border = border;
    int l = 0;
    for (Object dc : refs) {
      l += ((DrawContext) dc).getRefCount();
    }
    this.refCount = l;
    this.branchNames = new ArrayList();
    this.tagNames = new ArrayList();
    for (Object r : refs) {
      for (ApiPair dv : (Iterable<ApiPair>) (DrawContext) r) {
        RefLabelInfo ri = (RefLabelInfo) dv.first;
        SignatureType st = ri.getSignatureType();
        String name = ri.getName();
        if (st != null)
          tagNames.add(name);
        else {
          branchNames.add(name);
        }
      }
    }
  }

  /**
   * Only tags gives tag or tags, only branches gives branch or branches, and a mix or two empty
   * lists gives ref or refs; the singular appears only when refCount is 1.
   */
  @Override
  public int layoutCell(int relativeX, int relativeY, int desiredHeight, boolean maybeA_6, CellStyle style, GC gc) {
    this.setStartEnd(relativeX, desiredHeight);
    String refCntStr;
    if ((this.branchNames.isEmpty()) && (this.tagNames.size() > 0))
      refCntStr = this.refCount == 1 ? "tag" : "tags";
    else if ((this.branchNames.size() > 0) && (this.tagNames.isEmpty()))
      refCntStr = this.refCount == 1 ? "branch" : "branches";
    else {
      refCntStr = this.refCount == 1 ? "ref" : "refs";
    }
    int result = RefLabelDrawer.drawRefBox(this.fontSize, relativeY, desiredHeight, gc, this.refCount + " " + refCntStr, this.foreground, this.border, this.background, Integer.MAX_VALUE, style.width);
    this.setStop(result);
    return result;
  }

  protected List getRefs() {
    return this.refs;
  }

  /**
   * Sorting and collapsing change the stored lists in place, so later calls see the already
   * collapsed tag list.
   */
  protected void describeTooltip(LogEntry rb) {
    if (this.branchNames.size() > 0) {
      rb.setBold(true);
      rb.append("Branches:");
      rb.setBold(false);
      // cnt is tested before it is decremented, so up to 21 names are listed and the 22nd line
      // becomes "...".
      int cnt = 20;
      this.branchNames.sort(Comparators.NAME_ORDER);
      for (Object brName : this.branchNames) {
        String bn = (String) brName;
        rb.newLine(1);
        if (cnt-- < 0) {
          rb.append("...");
          break;
        }
        rb.append(bn);
      }
    }
    if (this.tagNames.size() > 0) {
      if (this.branchNames.size() > 0) {
        rb.newLine(2);
      }
      rb.setBold(true);
      rb.append("Tags:");
      rb.setBold(false);
      int cnt = 20;
      this.tagNames.sort(Comparators.NAME_ORDER);
      collapseRanges(this.tagNames, "tags");
      for (Object tagName : this.tagNames) {
        String tn = (String) tagName;
        rb.newLine(1);
        if (cnt-- < 0) {
          rb.append("...");
          return;
        }
        rb.append(tn);
      }
    }
  }

  // Replaces runs of names with consecutive numeric suffixes by a single summary entry.
  private void collapseRanges(List names, String termPlural) {
    // Keeps one open run, where lastStart is its first number and lastEnd one past its last. With
    // rc1, rc2, rc3, x the run grows to start 1, end 4; at x it becomes one entry at index 0, and
    // the index drops by 2 so x is examined next.
    String lastPrefix = null;
    int lastPrefixIdx = 0;
    int lastStart = 0;
    int lastEnd = 0;

    int it = 0;
    while (it < names.size()) {
      String name = (String) names.get(it);
      if (lastPrefix != null) {
        if ((lastPrefix + lastEnd).equals(name)) {
          lastEnd++;
          it++;
          continue;
        }
        int removedItems = summarizeRange(lastPrefix, lastPrefixIdx, lastStart, lastEnd, names, termPlural);
        // After stepping back, name is still tested as the possible start of a new run.
        it -= removedItems;
        lastPrefix = null;
      }
      ApiPair spl = splitNumericSuffix(name);
      if (spl != null) {
        lastPrefix = (String) spl.first;
        lastPrefixIdx = it;
        lastStart = (Integer) spl.second;
        lastEnd = lastStart + 1;
      }
      it++;
    }
    if (lastPrefix != null)
      summarizeRange(lastPrefix, lastPrefixIdx, lastStart, lastEnd, names, termPlural);
  }

  /**
   * Only runs of three or more are replaced, so prefix rc, start 1, end 4 becomes "rc1 ... rc3 (3
   * tags)"; the return is how many entries the list lost, 2 here, or 0 when unchanged.
   */
  private int summarizeRange(String prefix, int rangeIdx, int rangeStart, int rangeEnd, List l, String termPlural) {
    if (rangeEnd - rangeStart >= 3) {
      for (int i = 0; i < rangeEnd - rangeStart; i++)
        l.remove(rangeIdx);
      l.add(rangeIdx, prefix + rangeStart + " ... " + prefix + (rangeEnd - 1) + " (" + (rangeEnd - rangeStart) + " " + termPlural + ")");
      return rangeEnd - rangeStart - 1;
    }
    return 0;
  }

  // Splits a name into its prefix and trailing number, or returns null if there is none.
  @Nullable
  private ApiPair splitNumericSuffix(String branchName) {
    // Scans back to the last non-digit. Names that are all digits, lack trailing digits, have only
    // their first character as non-digit, use leading zeros (rc01 fails the round trip) or
    // overflow int give null.
    int i = branchName.length();
    while (i-- > 0) {
      char c = branchName.charAt(i);
      if ((c < '0') || (c > '9')) {

        String part = branchName.substring(i + 1);
        if ((part.isEmpty()) || (i == 0))
          return null;
        try {
          String pre = branchName.substring(0, i + 1);
          int num = Integer.parseInt(part);
          if (!(pre + num).equals(branchName))
            return null;
          return new ApiPair(pre, num);
        } catch (NumberFormatException e) {
          return null;
        }
      }
    }
    return null;
  }
}
