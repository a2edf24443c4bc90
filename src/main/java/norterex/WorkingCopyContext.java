package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The working copy list an object search runs in: its selected entries and the ref selection a found ref opens with.
 */
public interface WorkingCopyContext {
    @NotNull
    List<? extends WorkingTreeEntry> getSelection();

    @NotNull
    Model getHandle();

    @NotNull
    RefSelection resolve(@NotNull NamedRef target, @Nullable NamedRef base);
}
