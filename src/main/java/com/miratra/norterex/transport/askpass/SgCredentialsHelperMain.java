/*
 * Implements a Git credential helper: Git runs it with the options from CredentialArgs plus an
 * operation, writes key=value attributes to stdin and reads key=value lines back from stdout.
 * runCredentialHelper first initializes the shared installation field, because logging setup, port
 * discovery and starting the application all read it. It then finds the main instance's port,
 * starting the application and waiting on its files when none is running. It forwards the
 * attributes through queryCredentials and writes the answer. Logged lines mask usernames and hash
 * passwords.
 */
package com.miratra.norterex.transport.askpass;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import norterex.AbstractEntryPoint;
import norterex.AccountData;
import norterex.BaseInfo;
import norterex.BuildInfo2;
import norterex.ClassLoaderSetup;
import norterex.FileLoggerProvider;
import norterex.GitRuntimeException;
import norterex.InstanceProbe;
import norterex.InstanceServer;
import norterex.LicenseInfo;
import norterex.LicenseSettings;
import norterex.Logger;
import norterex.LoggerFactory;
import norterex.NioFiles;
import norterex.NoOpLoggerProvider;
import norterex.OsUtil;
import norterex.ProductInfo;
import norterex.ResourceLocator;
import norterex.ScriptEnvironmentExtension;
import norterex.ServiceClient;
import norterex.SettingsLoader;
import norterex.StringUtil;
import norterex.ThreadUtils;

public final class SgCredentialsHelperMain {

  /**
   * Set by initialize and null until then.
   */
  private static LicenseInfo installation;

  public static void main(String[] argv) throws IOException {
    runCredentialHelper(argv);
  }

  public static boolean runCredentialHelper(String[] argv) throws IOException {
    // At least the credential option and the operation are needed; returning false leaves argv to
    // another entry point.
    if (argv.length < 2 || !(argv[0].equals("--credential") || argv[0].startsWith("--credential="))) {
      return false;
    }

    CredentialArgs args = CredentialArgs.parse(argv);
    initialize(args.logging);

    Logger log = LoggerFactory.getLogger("credentials");
    try {
      int port = awaitMainPort(log);
      log.info("Asking for password (args=" + Arrays.asList(argv) + ")");
      Map<String, String> attributes = readStdin(log);
      List<BaseInfo> result = buildResponse(args, attributes, port, log);
      writeStdout(result, log);
      System.exit(0);
    } catch (IOException error) {
      log.error(error.getMessage(), error);
      // On an I/O failure nothing is written to stdout, and the method returns true without
      // exiting.
      System.err.println("fatal: NorteRex's 'credential.helper' failed. " +
        "Please enable 'norterex.injectorLogging' to investigate further.");
    }

    return true;
  }

  private static void setupLogging(String type, boolean logging) throws IOException {
    if (!logging) {
      LoggerFactory.setProvider(new NoOpLoggerProvider());
      return;
    }

    // Logs go to a logs directory two levels above the data directory, in one new temporary file
    // per run named after the type.
    Path parent = NioFiles.getParent(NioFiles.getParent(installation.getDataDir()));
    Path logDir = Objects.requireNonNull(parent).resolve("logs");
    NioFiles.createDirectories(logDir);

    Path logFile = Files.createTempFile(logDir, type, ".log");
    URL configFile = ResourceLocator.getResource(AbstractEntryPoint.class, "/norterex/injector.logger.properties");
    // Without the logger configuration resource, logging stays off even when it was requested.
    LoggerFactory.setProvider(configFile != null
      ? FileLoggerProvider.create(configFile, logFile)
      : new NoOpLoggerProvider());
  }

  private static void writeStdout(@NotNull List<BaseInfo> response, Logger log) throws IOException {
    for (BaseInfo info : response) {
      String command = (String) info.first;
      String safeCommand = (String) info.second;
      // The second value is the masked form; entries without one, such as quit=1, are logged as
      // written.
      log.info("stdout: " + (safeCommand != null ? safeCommand : command));
      System.out.write((command + "\n").getBytes(StandardCharsets.UTF_8));
    }
  }

  @NotNull
  private static List<BaseInfo> buildResponse(@NotNull CredentialArgs args, @NotNull Map<String, String> attributes, int port, Logger log) {
    String protocol = attributes.get("protocol");
    String host = attributes.get("host");
    String path = attributes.get("path");
    String user = attributes.get("username");

    List<BaseInfo> result = new ArrayList<>();
    try {
      AccountData data = queryCredentials(args, protocol, host, path, user, port, log);
      // An ok answer with both values yields username and password lines, and an ok answer missing
      // either yields no lines at all. A refusal yields quit=1, which tells Git to stop asking
      // other helpers or the user.
      if (data.ok) {
        String username = data.username;
        String password = data.password;
        if (username != null && password != null) {
          //the second value is the form that gets logged
          result.add(new BaseInfo("username=" + username, "username=" + describeUsername(username)));
          result.add(new BaseInfo("password=" + password, "password=" + hashPassword(password)));
        }
      } else {
        result.add(new BaseInfo("quit=1", null));
      }
    } catch (SocketTimeoutException e) {
      log.error("socket timed out, quitting Git operation");
      result.add(new BaseInfo("quit=1", null));
    } catch (ConnectException e) {
      log.error("socket error " + e.toString());
      result.add(new BaseInfo("quit=1", null));
    } catch (Exception e) {
      // Any other failure ends the process with code 2 before anything is written.
      log.error(e);
      System.exit(2);
    }
    return result;
  }

  @NotNull
  private static Map<String, String> readStdin(Logger log) throws IOException {
    BufferedReader reader = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
    Map<String, String> result = new HashMap<>();
    String line = reader.readLine();
    while (line != null) {
      // Masks the password and username values for the log only; the map below still gets the raw
      // line.
      int passIndex = line.indexOf("password=");

      String safeLine = line;
      if (passIndex >= 0) {
        String prefix = line.substring(0, passIndex);
        String hash = hashPassword(line.substring(passIndex + "password=".length()));
        safeLine = prefix + "password=" + hash;
      }

      int userIndex = line.indexOf("username=");
      if (userIndex >= 0) {
        String prefix = line.substring(0, userIndex);
        String hash = describeUsername(line.substring(userIndex + "username=".length()));
        safeLine = prefix + "username=" + hash;
      }

      //only log the masked line
      log.info("stdin: " + safeLine);

      // Only lines that split into exactly two parts are kept, and a repeated key keeps its last
      // value.
      List<String> parts = StringUtil.split(line, "=", false);
      if (parts.size() == 2) {
        result.put(parts.getFirst(), parts.get(1));
      }

      line = reader.readLine();
    }
    return result;
  }

  private static int awaitMainPort(Logger log) throws IOException {
    // started by a Git command of NorteRex: the instance that runs it gave its port
    final String port = System.getenv(ScriptEnvironmentExtension.PORT_ENV);
    if (port != null) {
      // When this variable is set, its value is used as is and all probing is skipped.
      return Integer.parseInt(port.trim());
    }
    Path lockFile = InstanceServer.getLockFile(installation);
    InstanceProbe instanceProbe = new InstanceProbe(lockFile);
    // A true probe result is treated as no instance running, which leads to starting the
    // application.
    boolean isProbing = instanceProbe.probe(false, false);
    Path markerFile = installation.getDataDir().resolve("startup");
    // Stays -1 when an instance was already running, so any existing marker file passes the wait
    // below.
    long minStartupMarkerTime = -1;
    if (isProbing) {
      instanceProbe.close();

      log.info("NorteRex not running. Starting NorteRex.");
      //
      //Remember the date of the existing marker file so that only
      //a newly written marker is accepted.
      //
      minStartupMarkerTime = getStartupMarkerTime(markerFile);
      startNorteRex();
      log.info("NorteRex started.");
    }

    Path postLockFile = InstanceServer.getPostLockFile(InstanceServer.getPortFile(installation));
    log.info("Waiting for postlock to exist.");
    // Both loops poll every 100 ms with no time limit, first for the post-lock file beside the
    // port file and then for the marker.
    while (!postLockFile.toFile().exists()) {
      log.info(" ... waiting");
      ThreadUtils.sleep(100);
    }

    //
    //Wait until the marker file exists and is newer than the remembered date.
    //

    log.info("Waiting for startup marker to be written (minStartupMarkerTime=" + new Date(minStartupMarkerTime) + ")");
    // Example: if the marker was last modified at 1000 before the start, the loop waits until a
    // rewrite makes its time greater than 1000.
    while (!markerFile.toFile().exists() || getStartupMarkerTime(markerFile) <= minStartupMarkerTime) {
      log.info(" ... waiting");
      ThreadUtils.sleep(100);
    }

    int result = InstanceServer.readPort(installation);
    log.info("Found main port %d.".formatted(result));
    return result;
  }

  private static long getStartupMarkerTime(Path markerFile) {
    try {
      return Files.getLastModifiedTime(markerFile).toMillis();
    } catch (IOException e) {
      // A missing or unreadable marker counts as -1, which is never newer than the remembered
      // time.
      return -1;
    }
  }

  /**
   * Fills the shared installation field and sets up logging; every other method here that reads
   * installation needs this to have run first.
   */
  private static void initialize(boolean logging) throws IOException {
    LicenseSettings.setPrefix("norterex");
    ProductInfo.configure("NorteRex", "NorteRex", "info@vendor.example", "sales@vendor.example", "vendor");
    installation = LicenseInfo.create(BuildInfo2.getInstance().getVersion(), LicenseInfo.getDefaultHome());

    setupLogging("norterex-http", logging);
    Logger log = LoggerFactory.getLogger("norterex.system");
    SettingsLoader.load(installation, log);
    ClassLoaderSetup.setup(SgCredentialsHelperMain.class.getClassLoader(), log);
  }

  /**
   * Launches the platform-specific launcher from the install directory with --background and does
   * not wait for it; awaitMainPort watches files instead.
   */
  private static void startNorteRex() throws IOException {
    ProcessBuilder builder = new ProcessBuilder();
    Path workingDir = installation.getInstallDir();
    builder.directory(workingDir.toFile());
    if (OsUtil.isWindows()) {
      builder.command(workingDir.resolve("bin/norterex.exe").toFile().getAbsolutePath(), "--background");
    } else if (OsUtil.isMac()) {
      builder.command(workingDir.resolve("../MacOS/NorteRex").toFile().getAbsolutePath(), "--background");
    } else {
      builder.command(workingDir.resolve("bin/norterex.sh").toFile().getAbsolutePath(), "--background");
    }
    builder.start();
  }

  @NotNull
  private static AccountData queryCredentials(
    @NotNull CredentialArgs args,
    @Nullable String protocol,
    @Nullable String host,
    @Nullable String path,
    @Nullable String username,
    int port,
    Logger log
  ) throws IOException {
    // Arguments are sent by position: id, silent flag and operation, then protocol, host, path and
    // username, each escaped.
    List<String> arguments = new ArrayList<>();
    arguments.add(String.valueOf(args.credentialId));
    arguments.add(String.valueOf(args.silent));
    arguments.add(args.operation);
    arguments.add(StringUtil.escapeArg(protocol));
    arguments.add(StringUtil.escapeArg(host));
    arguments.add(StringUtil.escapeArg(path));
    arguments.add(StringUtil.escapeArg(username));

    List<String> result = ServiceClient.invoke(
      port,
      "get-credentials-helper",
      1,
      arguments.toArray(new String[0])
    );
    if (!"ok".equals(result.getFirst())) {
      log.info("result != OK");
      // A refusal maps to ok=false, which buildResponse turns into quit=1.
      return new AccountData(Boolean.FALSE, null, null);
    }
    if (result.size() < 3) {
      // An ok reply without both values still counts as ok, with nothing to return.
      return new AccountData(Boolean.TRUE, null, null);
    }

    String username2 = result.get(1);
    String password = result.get(2);
    return new AccountData(Boolean.TRUE, username2, password);
  }

  /**
   * Appends the UTF-8 bytes, so "bob" becomes "bob [98, 111, 98]".
   */
  private static String describeUsername(String username) {
    //explicitly encode username, so that people can investigate character encoding errors
    return username + " " + Arrays.toString(username.getBytes(StandardCharsets.UTF_8));
  }

  /**
   * Returns a SHA-1 hex digest tagged "[SHA-1]"; it is used only in log lines.
   */
  private static String hashPassword(String password) {
    try {
      byte[] hash = MessageDigest.getInstance("SHA-1").digest(password.getBytes(StandardCharsets.UTF_8));
      return StringUtil.bytesToHex(hash, true) + " [SHA-1]";
    } catch (NoSuchAlgorithmException e) {
      throw new GitRuntimeException("SHA-1 digest not available");
    }
  }

}
