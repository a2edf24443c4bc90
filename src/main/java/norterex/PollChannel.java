package norterex;

import org.jetbrains.annotations.NotNull;

public enum PollChannel implements UpdateChannel {
    /** Invitations to quick polls about the development. */
    POLLS("polls");

    private final String id;

    PollChannel(@NotNull final String id) {
        this.id = id;
    }

    @NotNull
    @Override
    public String getId() {
        return id;
    }
}
