/*
 * Holds one issue's identifier, number, title and state as immutable values fixed in the
 * constructor; the GraphQL issue node type extends it without adding anything.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * An issue of a hosted repository: its id, number, title and state.
 */
public class IssueItem {
    @NotNull
    private final String identifier;
    private final int number;
    @NotNull
    private final String title;
    @NotNull
    private final String state;

    public IssueItem(@NotNull String identifier, int number, @NotNull String title, @NotNull String state) {
        this.identifier = identifier;
        this.number = number;
        this.title = title;
        this.state = state;
    }

    @NotNull
    public String getIdentifier() {
        return identifier;
    }

    public int getNumber() {
        return number;
    }

    @NotNull
    public String getTitle() {
        return title;
    }

    @NotNull
    public String getState() {
        return state;
    }

    @Override
    public String toString() {
        // Shows only number and title, so issue 42 titled "Fix login" reads "#42 Fix login";
        // identifier and state are left out.
        return "#" + number + " " + title;
    }
}
