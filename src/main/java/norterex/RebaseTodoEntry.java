package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A row of a rebase plan: the commits that end up as one commit, and the instructions that change it
 * ({@link SetMessageInstruction}, {@link SetAuthorInstruction}).
 */
public final class RebaseTodoEntry {
    @NotNull
    private final List<ObjectId> commits;
    @NotNull
    private final List<Object> instructions;

    private RebaseTodoEntry(@NotNull List<ObjectId> commits, @NotNull List<Object> instructions) {
        this.commits = List.copyOf(commits);
        this.instructions = List.copyOf(instructions);
    }

    @NotNull
    public static RebaseTodoEntry pick(@NotNull ObjectId commit) {
        return new RebaseTodoEntry(List.of(commit), List.of());
    }

    @NotNull
    public static RebaseTodoEntry squash(@NotNull List commits, @NotNull List instructions) {
        return new RebaseTodoEntry(commits, instructions);
    }

    @NotNull
    public List<ObjectId> getCommits() {
        return commits;
    }

    /** The new message, null to keep the one of the first commit. */
    @Nullable
    public String getMessage() {
        String message = null;
        for (Object instruction : instructions) {
            if (instruction instanceof SetMessageInstruction set) {
                message = set.getMessage();
            }
        }
        return message;
    }

    /** The new author, null to keep the one of the first commit. */
    @Nullable
    public PersonIdent getAuthor() {
        PersonIdent author = null;
        for (Object instruction : instructions) {
            if (instruction instanceof SetAuthorInstruction set) {
                author = set.getAuthor();
            }
        }
        return author;
    }
}
