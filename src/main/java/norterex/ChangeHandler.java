package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ChangeHandler {
    
    void process(@NotNull ChangeEvent change, @NotNull ChangeRecord record);

    @Nullable
    Anchor resolve(@NotNull RepoRef refRef, @NotNull RefQuery refQuery);

    @Nullable
    LogRefCategory resolveAlt(@NotNull RepoRef refRef, @NotNull RefSpec refSpec);

}
