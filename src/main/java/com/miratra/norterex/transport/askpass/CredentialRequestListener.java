package com.miratra.norterex.transport.askpass;

import java.io.IOException;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import norterex.RequestCancelledException;
import norterex.Credentials;
import norterex.ListenerHub;
import norterex.Logger;
import norterex.LoggerFactory;
import norterex.TransportHandler;
import norterex.TransportHost;

/**
 * Answers the credential requests of the askpass program and of the credential helper from the transport handler
 * that the Git command's credential id is registered with.
 */
public final class CredentialRequestListener implements ListenerHub.Listener {

  private static final Logger log = LoggerFactory.getLogger("norterex.transport.injector");

  private final TransportHost.Registry registry;

  public CredentialRequestListener(@NotNull TransportHost.Registry registry) {
    this.registry = registry;
  }

  @Override
  public boolean handle(@NotNull String command, @NotNull List<String> arguments) {
    // True exactly when answer() returns a list, so the empty list given for store and erase also
    // counts as handled.
    return answer(command, arguments) != null;
  }

  /**
   * get-http-credentials: version, id, user known, user or prompt, url;
   * get-credentials-helper: version, id, silent, operation, protocol, host, path, user.
   * Both are answered with user and password; a request without credentials is refused.
   */
  @Override
  @Nullable
  public List<String> answer(@NotNull String command, @NotNull List<String> arguments) {
    final boolean http = command.equals("get-http-credentials");
    // An unknown command, or fewer arguments than its form needs, is not answered: 5 for HTTP and
    // 4 for the helper, which reads up to the operation at index 3.
    if (!http && !command.equals("get-credentials-helper") || arguments.size() < (http ? 5 : 4)) {
      return null;
    }
    final TransportHandler handler = registry.get(arguments.get(1));
    if (handler == null) {
      log.warn("no transport for credential id " + arguments.get(1));
      return null;
    }
    // Only the helper's "get" asks the handler; every other helper operation is acknowledged with
    // no values.
    if (!http && !arguments.get(3).equals("get")) {
      // store/erase: the transport learns the outcome when the Git command has finished
      return List.of();
    }
    try {
      final Credentials credentials = handler.requestCredentials();
      // Without a password the request is refused, even when a user name is known.
      if (credentials == null || credentials.getPassword() == null) {
        return null;
      }
      final String user = credentials.getUserName();
      // A missing user name falls back to the one in the HTTP request when its "user known" flag
      // is "true", otherwise to an empty string.
      return List.of(user != null ? user : http && arguments.get(2).equals("true") ? arguments.get(3) : "", credentials.getPassword());
    } catch (IOException | RequestCancelledException e) {
      log.info("no credentials for " + command + ": " + e.getMessage());
      return null;
    }
  }
}
