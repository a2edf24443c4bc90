/*
 * Reflog column titled "Entry" with plain highlighting. A row shows the entry's date when present,
 * an abbreviated object id when the prefix-SHA setting is on, both in secondary style, and then
 * the entry name.
 */
package norterex;

import com.miratra.norterex.TextStyles;

import java.util.Date;

import org.jetbrains.annotations.NotNull;

class ReflogEntryRenderer extends SortableColumnBase<RefInfo> {

    private final DateFormats context;

    // Life cycle

    public ReflogEntryRenderer(final DateFormats context) {
        super("Entry");
        this.context = context;

        setHighlighter(TextHighlighter.PLAIN);
    }

    // Overridden methods
    @Override
    public int compare(@NotNull final RefInfo o1, @NotNull final RefInfo o2, final boolean reverse) {
        // Sorting by this column is unsupported; compare always throws.
        throw new GitRuntimeException();
    }

    // Utils

    @Override
    protected void paint(@NotNull final RefInfo value, @NotNull final LogEntry textEntry) {
        final Date date = value.getDate();
        if (date != null) {
            textEntry.appendStyled(context.getDateTimeFormat().format(date), TextStyles.SECONDARY);
        }
        // The setting is read on every paint, so a change shows on the next repaint.
        if (ReflogView.prefixShaOption.getValue()) {
            textEntry.appendStyled(" - " + ObjectIdFactory.abbreviate(value.getRef()) + " -", TextStyles.SECONDARY);
        }
        textEntry.append(" " + value.getName());
    }
}
