package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

// An entry of a list of commits or files that actions work on; commit entries carry the commit's data.
public abstract class CommitItem {
    @Nullable
    private final CommitInfo4 commitInfo;

    protected CommitItem() {
        this(null);
    }

    protected CommitItem(@Nullable CommitInfo4 commitInfo) {
        this.commitInfo = commitInfo;
    }

    @NotNull
    public static String getName(@NotNull CommitItem item) {
        return item.toString();
    }

    @NotNull
    public static String toText(@NotNull CommitItem item) {
        return item.getText();
    }

    // identifies the entry within its list
    public abstract String getKey();

    // true for entries that only exist while an operation runs
    public abstract boolean isTransient();

    public abstract void writeCommitTo(@NotNull CommitSink sink, @NotNull LogEntry entry, @NotNull DateFormats formats);

    @Nullable
    public String getCommitId() {
        return commitInfo != null ? commitInfo.getId().name() : null;
    }

    @NotNull
    public String getId() {
        final String commitId = getCommitId();
        return commitId != null ? commitId : getKey();
    }

    @NotNull
    public String getSubject() {
        return commitInfo != null ? commitInfo.getSubject() : toString();
    }

    @NotNull
    public String getText() {
        return commitInfo != null ? commitInfo.getMessage() : toString();
    }

    // the author of a commit entry
    @NotNull
    public String getExtraText() {
        final String author = commitInfo != null ? commitInfo.getAuthorName() : null;
        return author != null ? author : "";
    }
}
