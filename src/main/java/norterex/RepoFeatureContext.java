/*
 * Gives AI features a root model, with defaults that read its required AI config and its optional
 * config exception.
 */
package norterex;

import java.util.function.Function;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface RepoFeatureContext {

    @NotNull
    Model root();

    @NotNull
    default AiConfig getConfig() {
        // A null config from the model raises IllegalStateException instead of being returned.
        AiConfig config = root().getAiConfig();
        if (config == null) {
            failNull(0);
        }

        return config;
    }

    @Nullable
    default ConfigException getExtension() {
        return NullSafe.map(root(), (Function<Model, ConfigException>) model -> model.getConfigException());
    }

    private static void failNull(int index) {
        String message = String.format("@NotNull method must not return null");
        throw new IllegalStateException(message);
    }
}
