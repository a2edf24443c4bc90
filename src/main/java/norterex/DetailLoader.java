package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Creates the list entry of a ref of a repository.
 */
public interface DetailLoader {
    /**
     * Must never return null; the entry is built for the one given ref.
     */
    @NotNull
    Command createEntry(@NotNull StoredRef ref, @NotNull Model model, @NotNull ViewSettings settings);
}
