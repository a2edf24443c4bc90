/*
 * Holds one commit as a fixed value: the constructor copies the parent list and works out the
 * merge flag once, and getSubject cuts the message at its first line break.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * A commit as the commit and rebase commands show it: its id, parents and message.
 */
public final class CommitInfo {
    @NotNull
    public final ObjectId id;
    @NotNull
    public final List<ObjectId> parents;
    @NotNull
    public final String message;
    public final boolean merge;

    public CommitInfo(@NotNull ObjectId id, @NotNull List<ObjectId> parents, @NotNull String message) {
        this.id = id;
        this.parents = List.copyOf(parents);
        this.message = message;
        // Counted on the argument, which has the same size as the copy: two or more parents make a
        // merge, while one or zero do not.
        this.merge = parents.size() > 1;
    }

    @NotNull
    public ObjectId getId() {
        return id;
    }

    public int getParentCount() {
        return parents.size();
    }

    @NotNull
    public String getMessage() {
        return message;
    }

    @NotNull
    public String getSubject() {
        // For "Fix bug\n\nDetails" end is 7, giving "Fix bug"; a message with no newline is
        // returned whole and untrimmed.
        final int end = message.indexOf('\n');
        return end < 0 ? message : message.substring(0, end);
    }
}
