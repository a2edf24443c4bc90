package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Creates the call that performs an API request.
 */
public interface ApiCallFactory
{
    /**
     * @param apiRequest The {@link String}, not null.
     * @param services   The {@link AppServices}, not null.
     */
    public @NotNull ActionRunner createApiCall(RepoId repoId, @NotNull String apiRequest, @NotNull ServiceContext context, @NotNull AppServices services);
}
