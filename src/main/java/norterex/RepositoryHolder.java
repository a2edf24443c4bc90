package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * An object with an associated {@link Repository}.
 */
public interface RepositoryHolder
{
    /**
     * Never null, per the annotation.
     */
    @NotNull Repository getRepository();
}
