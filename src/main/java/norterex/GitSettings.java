package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.Nullable;

/**
 * The Git executable the user has chosen and how Git gets its credentials.
 */
public interface GitSettings {
    @Nullable
    Path getExecutable();

    boolean isOwnCredentialHelper();
}
