/*
 * Table column that shows each issue's title; format casts every row to IssueItem, so other row
 * types throw ClassCastException.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class TitleColumnProvider extends ColumnProvider {
    TitleColumnProvider(CommitMessageFromIssuePage page, String title) {
        super(title);
    }

    public String formatTitle(@NotNull IssueItem issue) {
        return issue.getTitle();
    }

    @Override
    public String format(@NotNull Object object) {
        return formatTitle((IssueItem) object);
    }
}
