package norterex;

import java.util.concurrent.Executor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Describes a hosting provider: its id, its label, its icon key and the texts of its account settings; opens
 * sessions on it.
 */
public abstract class HostingProviderDescriptor {
    @NotNull
    private final String name;
    @NotNull
    private final String label;
    @Nullable
    private final String iconKey;
    @NotNull
    private final ServiceOptions texts;

    protected HostingProviderDescriptor(@NotNull String name, @NotNull String label, @Nullable String iconKey,
                                        @NotNull ServiceOptions texts) {
        this.name = name;
        this.label = label;
        this.iconKey = iconKey;
        this.texts = texts;
    }

    @NotNull
    public String getName() {
        return name;
    }

    @NotNull
    public String getLabel() {
        return label;
    }

    @NotNull
    public abstract RepositoryConnector createSession(@NotNull Executor executor, @NotNull UiContext uiContext);
}
