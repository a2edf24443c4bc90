package norterex;

import org.jetbrains.annotations.NotNull;

public interface CommitProcessor {

  boolean process(@NotNull Commit3 node, @NotNull CommitVisitor2 visitor) throws GitException;

}
