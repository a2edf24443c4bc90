package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface RepositoryScope {
    boolean isSingleRepository();

    boolean isInAnyState(@NotNull Set states);

    @Nullable
    SubmoduleHolder getSubmodule();

    boolean isEnabledState();

    @NotNull
    String getLabel();

    @Nullable
    EntryKind getEntryKind();
}
