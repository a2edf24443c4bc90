package norterex;

import org.jetbrains.annotations.NotNull;

public interface NodeProcessor {
    boolean process(@NotNull Commit4 node, @NotNull WalkState state) throws GitException;
}
