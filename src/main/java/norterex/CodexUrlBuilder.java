/*
 * Builds the Codex page URI for a branch from an environment name read from the stored config.
 */
package norterex;

import java.net.URI;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CodexUrlBuilder {
    @NotNull
    private final String environment;

    @Nullable
    public static CodexUrlBuilder load(@NotNull StoredConfig configFile) {
        // A missing environment key yields null, which makes CodexOpenAction hide its action.
        String env = configFile.getString("norterex-codex-agent", null, "environment");
        return env == null ? null : new CodexUrlBuilder(env);
    }

    private CodexUrlBuilder(@NotNull String environment) {
        this.environment = environment;
    }

    public URI buildUrl(@NotNull Branch branch) {
        // Values are concatenated without encoding, so URI.create throws IllegalArgumentException
        // if they contain characters a URI forbids. The prompt stays empty.
        String path = "https://chatgpt.com/codex?environment=" + environment
                      + "&branch=" + branch.getFullName()
                      + "&prompt=";
        return URI.create(path);
    }

}
