package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface RepositoryScope {
    ToolKind SCOPE_A = ToolKind.REPOSITORY;
    ToolKind SCOPE_B = ToolKind.SUBMODULE;
    ToolKind SCOPE_C = ToolKind.DIRECTORY;
    ToolKind SCOPE_D = ToolKind.COMMIT;
    ToolKind SCOPE_H = ToolKind.REF;
    ToolKind SCOPE_I = ToolKind.STASH;

    /** The kinds of selection the scope is offered for as a tool; none for a scope that is no tool. */
    @NotNull
    default ScopeGroup getKinds() {
        return ScopeGroup.NONE;
    }

    @NotNull
    default ScopeGroup getKind() {
        return getKinds();
    }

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
