/*
 * Operations bound to one remote: its descriptor and repository, opening a fetch plan for a node
 * chain, pushing, pulling and publishing a change; publishChange declares no checked exception.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ProviderSession {
  @NotNull RemoteDescriptor getRemoteConfig();

  @NotNull GitRepository getEnvironment();

  @NotNull RefFetchPlan open(@NotNull NodeChain chain)
          throws GitException;

  void push(@NotNull RefreshAnchor refreshAnchor)
          throws GitException;

  void publishChange(@NotNull Branch anchor,
                @Nullable Branch head,
                @Nullable UserIdentity user)
          ;

  void pull(@NotNull RefreshAnchor anchor)
          throws GitException;
}
