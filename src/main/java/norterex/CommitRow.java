package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * A row of a history rewrite plan: the commits that end up as one commit, and the blocks of its new message
 * (none to keep the message of the commits).
 */
public final class CommitRow {
    @NotNull
    private final List<ObjectId> commits;
    @NotNull
    private final List<TextBlock> messageBlocks;

    private CommitRow(@NotNull List<ObjectId> commits, @NotNull List<TextBlock> messageBlocks) {
        this.commits = List.copyOf(commits);
        this.messageBlocks = List.copyOf(messageBlocks);
    }

    @NotNull
    public static CommitRow create(@NotNull ObjectId commit) {
        return new CommitRow(List.of(commit), List.of());
    }

    @NotNull
    public static CommitRow create(@NotNull ObjectId commit, @NotNull List<TextBlock> messageBlocks) {
        return new CommitRow(List.of(commit), messageBlocks);
    }

    @NotNull
    public static CommitRow create(@NotNull List<ObjectId> commits, @NotNull List<TextBlock> messageBlocks) {
        return new CommitRow(commits, messageBlocks);
    }

    @NotNull
    public List<ObjectId> getCommits() {
        return commits;
    }

    @NotNull
    public List<TextBlock> getMessageBlocks() {
        return messageBlocks;
    }

}
