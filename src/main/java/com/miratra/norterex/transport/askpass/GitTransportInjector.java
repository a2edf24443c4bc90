/*
 * Runs a Git process with credentials supplied by the running instance instead of by Git's own
 * prompts. The constructor builds a TransportHandler for this transport's credential id and
 * registers it with the host registry. configureEnvironment then points GIT_ASKPASS at the askpass
 * script and passes the id through environment variables, while configureForGit can add a
 * credential helper command carrying the same id; both routes end in SgAskPasswordMain or
 * SgCredentialsHelperMain, which query the instance. onCompleted unregisters the handler and
 * records whether authentication worked, so it belongs after the Git run.
 */
package com.miratra.norterex.transport.askpass;

import com.miratra.q.core.prop.BooleanProperty;

import java.io.File;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import norterex.AbstractTransport;
import norterex.GitConfigLocations;
import norterex.StoredConfig;
import norterex.ConfigException;
import norterex.ConfigFileException;
import norterex.GitException;
import norterex.HostingProviders;
import norterex.InjectorSupport;
import norterex.LicenseInfo;
import norterex.LicenseSettings;
import norterex.Logger;
import norterex.LoggerFactory;
import norterex.Location;
import norterex.OsUtil;
import norterex.Options;
import norterex.ProxyAuthException;
import norterex.ProxySettings;
import norterex.RefStorage;
import norterex.Repository2;
import norterex.PooledRepository;
import norterex.RepositoryCredentialsFactory;
import norterex.StringUtil;
import norterex.TransportContext;
import norterex.TransportHandler;
import norterex.TransportHost;
import norterex.TransportResult;
import norterex.UiContext;

/**
 * Transport that provides credentials to Git through an askpass script and a credential helper.
 */
public final class GitTransportInjector extends AbstractTransport {

  private static final Logger log = LoggerFactory.getLogger("norterex.transport.injector");
  /**
   * Read on each configureEnvironment call rather than once.
   */
  private static final BooleanProperty configureForGitProp = new ConfigureForGitInjector();

  /**
   * Escapes a path given by plain user input so that any shell will accept it.
   *
   * @param path Path given by plain user input
   * @return Escaped path
   */
  @NotNull
  public static String escapePath(String path) {
    // Separators are unified before escaping, since doing it afterwards would turn the added
    // backslashes into slashes. On Windows, C:\Program Files (x86) becomes C:/Program\ Files\
    // \(x86\).
    path = path.replace(File.separatorChar, '/');
    // this is called from a shell, so escape spaces
    if (OsUtil.isWindows()) {
      // on Windows, also escape parentheses
      path = path.replace(" ", "\\ ");
      path = path.replace("(", "\\(");
      path = path.replace(")", "\\)");
    } else {
      path = path.replace(" ", "\\ ");
    }

    return path;
  }

  private final Path gitDir;
  @Nullable private final String remoteId;
  private final boolean silent;
  private final boolean useHttpPath;
  @NotNull private final TransportHost host;
  private final TransportHandler handler;
  private final GitConfigLocations config;
  private final boolean credentialHelperEnabled;
  private final LicenseInfo installation;
  private final ProxySettings proxySettings;
  @Nullable private final UiContext credentialsProvider;

  public GitTransportInjector(
    @NotNull Path gitDir,
    @NotNull RefStorage remote,
    @NotNull TransportHost host,
    @NotNull TransportContext context,
    HostingProviders hostingProviders,
    @NotNull GitConfigLocations config,
    @NotNull LicenseInfo installation,
    @NotNull ProxySettings proxySettings,
    @Nullable UiContext credentialsProvider,
    boolean useHttpPath
  ) throws ConfigFileException {
    super();
    Location location = remote.getLocation();
    RepositoryCredentialsFactory credentials = RepositoryCredentialsFactory.create(
      location,
      hostingProviders,
      proxySettings,
      host,
      credentialsProvider
    );
    this.gitDir = gitDir;
    this.remoteId = remote.getId();
    // Without a UI context nothing can ask the user, so the helper is started with --silent.
    this.silent = credentialsProvider == null;
    // HTTP paths take part in the credential lookup if the caller asks for it or the credentials
    // for this location require it.
    this.useHttpPath = useHttpPath || credentials.isUseHttpPath();
    this.host = host;
    this.handler = new TransportHandler(getCredentialId(), location, context, credentials, host.getStore(), credentialsProvider);
    this.config = config;
    // The helper is configured when the caller passed useHttpPath, or when InjectorSupport rejects
    // the state of the repository's Git directory; otherwise configureForGit adds nothing.
    this.credentialHelperEnabled = useHttpPath || !InjectorSupport.isSupported(PooledRepository.describeState(gitDir.resolve(Repository2.GIT_DIR_NAME.getDirName()), config));
    this.installation = installation;
    this.proxySettings = proxySettings;
    this.credentialsProvider = credentialsProvider;

    // The handler stays registered under the credential id until onCompleted, so requests that the
    // askpass script or helper make during the Git run can reach it.
    host.getRegistry().register(getCredentialId(), handler);
  }

  @Override
  protected void configureEnvironment(String credentialId, @NotNull Map<String, String> env) {
    addInstallationEnv(installation, env);
    if (configureForGitProp.getValue()) {
      configureProxy(env);
    }

    //clear QBOOTLOADER_CHECK_PORT for the Git process
    env.put("QBOOTLOADER_CHECK_PORT", "");

    String askPass = getScriptPath("askpass");
    env.put("GIT_ASKPASS", askPass);
    // SgAskPasswordMain reads this id to tell the instance which transport it is asking for.
    env.put("norterex_intern_httpId", credentialId);
    if (injectorLogging.getValue()) {
      env.put("NORTEREX_INJECTOR_LOGGING", "true");
    }
    if (remoteId != null) {
      env.put("norterex_intern_remoteId", remoteId);
    }
  }

  @Override
  public void configureForGit(@NotNull Map<String, List<String>> conf) {
    if (!credentialHelperEnabled) {
      return;
    }

    String command = InjectorSupport.getCommand(installation, host);
    StringBuilder sb = new StringBuilder();
    sb.append(command);
    // Produces, for example, "<command> --credential=5 --silent --logging". CredentialArgs.parse
    // reads these options, and runCredentialHelper checks that its first argument is the
    // --credential option.
    sb.append(" ").append("--credential").append("=").append(getCredentialId());
    if (silent) {
      sb.append(" ").append("--silent");
    }
    if (injectorLogging.getValue()) {
      sb.append(" ").append("--logging");
    }
    //the empty first value clears credential helpers configured elsewhere
    conf.put("credential.helper", List.of("", sb.toString()));

    //
    //Add credential.useHttpPath if requested or required by the credentials.
    //
    if (useHttpPath) {
      conf.put("credential.useHttpPath", List.of("true"));
    }
  }

  @Override
  @NotNull
  public Options prepare(@NotNull Options options) {
    // Leaves the Git options unchanged; credentials travel only through the environment and the
    // config.
    return options;
  }

  @Override
  public boolean isActive() {
    // Active only while the store holds a credential under this transport's id.
    return host.getStore().hasCredential(getCredentialId());
  }

  @Override
  protected void onCompleted(@NotNull TransportResult result) throws GitException {
    host.getRegistry().unregister(handler);
    // Only an authentication failure marks the handler's credentials as not working; any other
    // failure still counts as authenticated.
    handler.setAuthOk(result != TransportResult.failure_authentication);
  }

  /**
   * Sets http_proxy and https_proxy to the configured proxy. This happens only when a proxy host
   * is set, neither the Git configuration nor the process environment already names a proxy, and
   * the proxy password can be obtained whenever a user is set.
   */
  private void configureProxy(@NotNull Map<String, String> env) {
    String httpProxyHost = proxySettings.getHost();
    if (httpProxyHost == null) {
      return;
    }

    StoredConfig repositoryConfig = null;
    try {
      repositoryConfig = Repository2.openConfig(config);
      // Layers the repository's .git/config over the opened config. If any step throws, the check
      // below uses whatever was loaded so far, or nothing.
      repositoryConfig = StoredConfig.merge(repositoryConfig, gitDir.resolve(Repository2.GIT_DIR_NAME.getDirName()).resolve("config"), config);
      repositoryConfig.load();
    } catch (ConfigException ignored) {
    }

    if (repositoryConfig != null && hasProxyConfig(repositoryConfig)) {
      log.debug("Ignoring our own proxy configuration, as config contains proxy configuration.");
      return;
    }

    Map<String, String> systemEnv = System.getenv();
    // Only the upper-case variable names are checked here.
    if (systemEnv.containsKey("HTTP_PROXY") || systemEnv.containsKey("HTTPS_PROXY") || systemEnv.containsKey("NO_PROXY")) {
      log.debug("Ignoring our own proxy configuration, as system contains proxy configuration.");
      return;
    }

    log.info("Using configured http proxy " + httpProxyHost);
    StringBuilder builder = new StringBuilder();
    builder.append("http://");

    String user = proxySettings.getUser();
    if (user != null) {
      builder.append(StringUtil.escapeUrlPart(user));
      String password;
      try {
        password = proxySettings.getCredentials(credentialsProvider).getPassword();
      } catch (ProxyAuthException e) {
        //without the proxy password, leave the proxy unconfigured
        return;
      }
      if (password != null) {
        builder.append(":");
        builder.append(StringUtil.escapeUrlPart(password));
      }
      builder.append("@");
    }

    builder.append(httpProxyHost);
    builder.append(":");
    builder.append(proxySettings.getPort());

    env.put("http_proxy", builder.toString());
    env.put("https_proxy", builder.toString());

    String nonProxyHosts = LicenseSettings.getSystemProperty("http.nonProxyHosts");
    if (nonProxyHosts != null) {
      // The nonProxyHosts value is passed on unchanged.
      env.put("no_proxy", nonProxyHosts);
    }
  }

  private static boolean hasProxyConfig(StoredConfig config) {
    return hasProxyConfigFor(config, "http") || hasProxyConfigFor(config, "https");
  }

  /**
   * Finds scheme.proxy either at section level or in any subsection, such as a per-URL http
   * section.
   */
  private static boolean hasProxyConfigFor(StoredConfig config, String scheme) {
    if (config.get(scheme, null, "proxy") != null) {
      return true;
    }
    for (String subsection: config.getSubsections(scheme)) {
      if (config.get(scheme, subsection, "proxy") != null) {
        return true;
      }
    }
    return false;
  }

}
