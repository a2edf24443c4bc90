package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Loads the packed refs of a repository.
 */
public interface PackedRefsLoader {
    /**
     * Same logger category as PackedRefs, so parsing and loading log together.
     */
    Logger LOG = LoggerFactory.getLogger("norterex.core.refs.packed");

    @NotNull
    PackedRefs load(@NotNull Repository2 repo, boolean force) throws RefException;
}
