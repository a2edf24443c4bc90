/*
 * Formatter that renders an issue as its number in decimal text, so a number 42 gives "42";
 * getText casts its argument to StateEntry.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class IssueNumberFormatter extends AbstractFormatter {
    IssueNumberFormatter(IssueSelectionDialog dialog, String name) {
        super(name);
    }

    public String issueNumberText(@NotNull StateEntry stateEntry) {
        return String.valueOf(stateEntry.getNumber());
    }

    @Override
    public String getText(@NotNull Object object) {
        return this.issueNumberText((StateEntry)object);
    }
}
