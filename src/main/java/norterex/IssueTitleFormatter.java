/*
 * Formatter that renders an issue by its value text, the same text formatIssues puts after the
 * number; getText casts its argument to StateEntry.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class IssueTitleFormatter extends AbstractFormatter {
    IssueTitleFormatter(IssueSelectionDialog dialog, String name) {
        super(name);
    }

    public String issueTitleText(@NotNull StateEntry stateEntry) {
        return stateEntry.getValue();
    }

    @Override
    public String getText(@NotNull Object object) {
        return this.issueTitleText((StateEntry)object);
    }
}
