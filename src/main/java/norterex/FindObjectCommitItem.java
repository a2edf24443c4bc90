/*
 * Search result for a single commit. The constructor builds a fixed label from the abbreviated id,
 * an optional date, the subject and the author. Activating the item hands the commit id to the
 * provider's applyObject.
 */
package norterex;

import java.util.Date;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

/*package*/ final class FindObjectCommitItem implements FindObjectItem {
    private final String label;
    private final CommitInfo4 commit;
    private final NodeHandle target;

    /*package*/ FindObjectCommitItem(@NotNull CommitInfo4 commit, @NotNull NodeHandle target, DateFormatProvider dateFormatProvider) {
        StringBuilder s = new StringBuilder();
        s.append(ObjectIdFactory.abbreviate(commit.getId()));

        // The date is left out when the commit has none or no formatter is given, giving "<id>:
        // <subject> by <author>" instead of "<id> <date>: <subject> by <author>".
        final Date date = commit.getDate();
        if (date != null && dateFormatProvider != null) {
            s.append(" ");
            s.append(dateFormatProvider.format(date));
        }

        s.append(": ");
        // Long subjects are cut by TextUtil.truncate with a limit of 80 so the label stays one
        // readable line.
        s.append(TextUtil.truncate(commit.getSubject(), 80));
        s.append(" by ");
        s.append(commit.getAuthorName());

        this.label = s.toString();
        this.commit = commit;
        this.target = target;
    }

    @Override
    public int hashCode() {
        return Objects.hash(label, commit, target.getInfo().getKey());
    }

    @Override
    public boolean equals(Object obj) {
        // Equality is identity, so two items for the same commit are not equal. hashCode stays
        // consistent because equal items are the same object.
        return obj == this;
    }

    @Override
    public void visitHead(@NotNull TextBuilder headBuilder) {
        headBuilder.append(label);
    }

    /**
     * Wraps the commit id so providers can tell it apart from a Branch. For example,
     * FindObjectLogProvider selects the wrapped id in the graph.
     */
    @Override
    public void visitRemote(@NotNull FindObjectBase dialog) {
        ((FindObjectProvider) dialog).applyObject(new ObjectIdWrapper(commit.getId()), target);
    }
}
