/*
 * Table column that shows each issue's number as decimal text; format casts every row to
 * IssueItem, so other row types throw ClassCastException.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class NumberColumnProvider extends ColumnProvider {
    NumberColumnProvider(CommitMessageFromIssuePage page, String headerText) {
        super(headerText);
    }

    public String formatNumber(@NotNull IssueItem item) {
        return String.valueOf(item.getNumber());
    }

    @Override
    public String format(@NotNull Object object) {
        return formatNumber((IssueItem) object);
    }
}
