package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * The details recorded for a changed repository.
 */
public interface ChangeDetail {
    @Nullable
    ChangeRecord getRecord();
}
