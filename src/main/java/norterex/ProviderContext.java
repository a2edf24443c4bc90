package norterex;

import java.util.concurrent.Executor;

import org.jetbrains.annotations.NotNull;

/**
 * What a provider needs to reach its server: the proxy settings, a connection factory and the background executor.
 */
public interface ProviderContext {
  @NotNull
  ProxySettings getConnection();

  @NotNull
  UrlConnectionFactory getHttpClient();

  @NotNull
  Executor getExecutor();
}
