package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The configuration for connecting to Stash or Bitbucket Server.
 */
public final class RepositoryLocation
{
    private final Location url;

    private final Path localPath;

    private final @Nullable String name;
    private final UrlScheme    settings;

    /**
     * Creates the location, provided the edition is a commercial one.
     *
     * @param url         The {@link Location}, not null.
     * @param localPath   The local {@link Path}, may be null.
     * @param name        The {@link String}, may be null.
     * @param settings    The configured {@link UrlScheme}, not null.
     * @param node        The {@link Node} whose type decides about the edition, not null.
     * @throws GitException If the edition is non-commercial.
     */
    public static RepositoryLocation create(final @NotNull Location url, final @Nullable Path localPath, final @Nullable String name, final @NotNull UrlScheme settings, final @NotNull Node node)
            throws GitException
    {
        // licensed?
        if (!node.getType().isCommercial())
            throw new GitException("The non-commercial edition does not support Bitbucket Server.");

        return new RepositoryLocation(url, localPath, name, settings);
    }

    /**
     * Private, so every instance goes through the edition check in create.
     */
    private RepositoryLocation(final @NotNull Location url, final @Nullable Path localPath, final @Nullable String name, final @NotNull UrlScheme settings)
    {
        this.url = url;
        this.localPath = localPath;
        this.name  = name;
        this.settings = settings;
    }

    /**
     * @return The {@link Location} of this repository, not null.
     */
    public @NotNull Location getUrl()
    {
        return url;
    }

    /**
     * @return The {@link Location} of the API for this repository, not null.
     */
    public @NotNull Location getApiUrl()
    {
        // Built from url and the fixed path "rest/api/1.0" on each call. Nothing is cached.
        return Location.withPath(url,ContextRef.of("rest/api/1.0"));
    }

    /**
     * The local {@link Path} where the project files are stored (if anywhere).
     *
     * @return The {@link Path}, may be null.
     */
    public @Nullable Path getLocalPath()
    {
        return localPath;
    }

    /**
     * The configured name.
     *
     * @return The {@link String}, may be null.
     */
    public @Nullable String getName()
    {
        return name;
    }

    /**
     * @return The configured {@link UrlScheme}, not null.
     */
    public @NotNull UrlScheme getSettings()
    {
        return settings;
    }
}
