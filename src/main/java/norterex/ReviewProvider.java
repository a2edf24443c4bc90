package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ReviewProvider extends ProviderBase, ProviderSource {
    @Nullable
    ReviewProvider forRepository(@NotNull RepoRef repoRef);

    boolean canHandle(@NotNull RepoRef repo, @NotNull RemoteInfo remoteInfo, @NotNull ObjectIdFactory objectIdFactory);
}
