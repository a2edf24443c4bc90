package norterex;

import java.util.Date;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A row of a ref list that stands for a commit: how it is drawn and the lines of its details.
 */
public abstract class AbstractRefItem {
    @NotNull
    private final CommitInfo4 commit;

    protected AbstractRefItem(@NotNull CommitInfo4 commit) {
        this.commit = commit;
    }

    @NotNull
    public CommitInfo4 getCommit() {
        return commit;
    }

    @NotNull
    public abstract CellLayout createLayout(@NotNull CellLayoutBuilder cellBuilder);

    public abstract void render(@NotNull CellContext cellContext, @NotNull StyledTextBuilder builder, @NotNull DateFormats formatter);

    @NotNull
    public abstract String getDisplayName();

    @NotNull
    public abstract Branch getBranch();

    @NotNull
    public abstract ObjectId getObjectId();

    @NotNull
    public abstract MergeSides getMergeSides();

    /** Adds the details of the commit: its id, author, date and subject. */
    protected void collectItems(@NotNull List items, @NotNull DateFormats formatter) {
        final PersonIdent author = commit.getAuthor();
        items.add(createItem("Commit", commit.getId().name()));
        items.add(createItem("Author", formatPerson(author.getName(), author.getEmail())));
        items.add(createDateItem("Date", commit.getAuthorDate(), formatter));
        items.add(createItem("Subject", StringUtil.emptyToNull(commit.getMessage().trim().lines().findFirst().orElse(""))));
    }

    /** A details line with the label and the value; it shows nothing for a null value. */
    @NotNull
    protected static IBadge createItem(@NotNull String label, @Nullable String value) {
        return builder -> {
            if (value != null) {
                builder.appendLineBreaks(1);
                TooltipUtil.appendLabel(label, builder);
                builder.append(value);
            }
        };
    }

    @NotNull
    protected static IBadge createDateItem(@NotNull String label, @Nullable Date date, @NotNull DateFormats formatter) {
        return createItem(label, date != null ? formatter.getFormat().format(date) : null);
    }

    @Nullable
    protected static String formatPerson(@Nullable String name, @Nullable String email) {
        if (StringUtil.isEmpty(email)) {
            return StringUtil.emptyToNull(name);
        }
        return StringUtil.isEmpty(name) ? email : name + " <" + email + ">";
    }
}
