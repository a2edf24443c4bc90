package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The line comments of a commit, shown together as one section of its review items.
 */
public final class ReviewSection {
    @NotNull
    private final List comments;

    public ReviewSection(@NotNull List comments) {
        this.comments = Collections.unmodifiableList(new ArrayList<>(comments));
    }

    @NotNull
    public List getComments() {
        return comments;
    }
}
