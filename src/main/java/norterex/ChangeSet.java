/*
 * Holds the result of a comparison: a status, a flag, the matched entries, extra entries, and an
 * optional writer that appends more text. The constructor copies matches and extras into lists and
 * gathers the extras' keys once, so getChangedEntries can drop any match that shares a key with an
 * extra. The shorter constructors pass empty sets and a null writer. EMPTY is the shared instance
 * with NODATA status and nothing else.
 */
package norterex;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ChangeSet {

    public static final ChangeSet EMPTY;
    private final List entries;
    private final List extras;
    private final CompareResult status;
    private final boolean flagged;
    @Nullable
    private final PayloadWriter writer;
    @NotNull
    private final Set excludedKeys;

    public ChangeSet(Set matches, Set items, CompareResult status, boolean skipped, @Nullable PayloadWriter overlay) {
        this.entries = List.copyOf(matches);
        this.extras = List.copyOf(items);
        this.excludedKeys = (Set) items.stream().map((item) -> {
            return ((ChangeEntry) item).getKey();
        }).collect(Collectors.toSet());
        this.status = status;
        this.flagged = skipped;
        this.writer = overlay;
    }

    public ChangeSet(Set matches, CompareResult status, boolean skipped) {
        this(matches, Set.of(), status, skipped, (PayloadWriter)null);
    }

    public ChangeSet(CompareResult status, boolean skipped) {
        this(Set.of(), Set.of(), status, skipped, (PayloadWriter)null);
    }

    public ChangeSet(CompareResult status, boolean skipped, PayloadWriter overlay) {
        this(Set.of(), Set.of(), status, skipped, overlay);
    }

    /**
     * List order is kept; an entry is dropped when its key equals any extra's key, so with no
     * extras every match is returned.
     */
    public List getChangedEntries() {
        return this.entries.stream().filter((entry) -> {
            return !this.excludedKeys.contains(((ChangeEntry) entry).getKey());
        }).toList();
    }

    public CompareResult getStatus() {
        return this.status;
    }

    public List getExtras() {
        return this.extras;
    }

    public void writeTo(TextBuilder sb) {
        // Without a writer nothing is appended, not even the newline.
        if (this.writer != null) {
            sb.appendNewlines(1);
            this.writer.writeTo(sb);
        }

    }

    static {
        EMPTY = new ChangeSet(Set.of(), Set.of(), CompareResult.NODATA, false, (PayloadWriter)null);
    }
}
