package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * What a tool works on: the kinds of selection it is offered for.
 */
public enum ToolKind {
    REPOSITORY("repository"),
    SUBMODULE("submodule"),
    DIRECTORY("directory"),
    COMMIT("commit"),
    REF("ref"),
    STASH("stash");

    @NotNull
    private final String name;

    ToolKind(@NotNull String name) {
        this.name = name;
    }

    /** The name the tool definitions store. */
    @NotNull
    public String getName() {
        return name;
    }
}
