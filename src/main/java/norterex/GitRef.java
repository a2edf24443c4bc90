package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A ref of the repository by its full name, e.g. {@code refs/pulls/1/head}.
 */
public interface GitRef {
    @NotNull
    String getName();
}
