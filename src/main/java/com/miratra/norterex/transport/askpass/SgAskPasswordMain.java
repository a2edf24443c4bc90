/*
 * Runs as the program Git starts through GIT_ASKPASS. It takes Git's prompt as its first argument,
 * asks the main instance over ServiceClient for the credential whose id comes from
 * norterex_intern_httpId, and prints the answer for Git to read. The exit code is 0 when something
 * was printed, 1 when nothing was available and 2 on any exception.
 */
package com.miratra.norterex.transport.askpass;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.Nullable;

import norterex.AbstractEntryPoint;
import norterex.Location;
import norterex.Logger;
import norterex.LoggerFactory;
import norterex.ServiceClient;

public final class SgAskPasswordMain extends AbstractEntryPoint {

  public static void main(String[] argv) throws IOException {
    String path = initialize(false);
    int port = getMainPort();
    long id = readLongProperty("norterex_intern_httpId");

    setScope("norterex-http");
    Logger log = LoggerFactory.getLogger("ask-password");
    log.info("Asking for password " + id + " (args=" + Arrays.asList(argv) + ")");

    try {
      String password = requestCredential(path, id, port, argv, log);
      if (password == null) {
        System.exit(1);
      } else {
        System.out.println(password);
        System.exit(0);
      }
    } catch (Exception e) {
      log.error(e);
      System.exit(2);
    }
  }

  @Nullable
  private static String requestCredential(@Nullable String knownUser, long id, int port, String[] argv, Logger log) throws IOException {
    if (argv.length == 0) {
      //in case there is no prompt, we must not prompt either
      return null;
    }

    List<String> args = new ArrayList<>();
    args.add(String.valueOf(id));

    String prompt = argv[0];
    // When initialize returned a value, it is sent as a known user; otherwise the flag is false
    // and the prompt goes in its place.
    if (knownUser != null) {
      args.add("true");
      args.add(knownUser);
    } else {
      args.add("false");
      //add prompt instead of username
      args.add(prompt);
    }

    String url = "";

    // A prompt that mentions password, in any letter case, asks for the password; any other prompt
    // is treated as a username prompt.
    boolean asksPassword = prompt.toLowerCase().contains("password");
    if (asksPassword) {
      String quotedArg = extractQuotedArg(prompt);
      if (quotedArg != null) {
        url = quotedArg;
      }
    }

    args.add(url);

    List<String> result = ServiceClient.invoke(port, "get-http-credentials", 1, args.toArray(new String[0]));
    if (!"ok".equals(result.getFirst())) {
      log.info("result != OK");
      return null;
    }

    // The reply is read as status, then username, then password.
    String password = result.size() >= 3 ? result.get(2) : null;
    // Only a short number derived from the password is logged, never the password itself.
    String hash = password != null ? String.valueOf(Math.abs(password.hashCode()) % 100000) : "<not available>";
    if (asksPassword) {
      log.info("password hash: " + hash);
      return password;
    } else {
      String username = result.get(1);
      log.info("username: " + username);
      log.info("password hash: " + hash);
      return username;
    }
  }

  /**
   * Extracts the user info of the location quoted in 'xyz'.
   */
  @Nullable
  private static String extractQuotedArg(String text) {
    int start = text.indexOf("'");
    if (start < 0) return null;

    int end = text.indexOf("'", start + 1);
    if (end < 0) return null;

    Location location = Location.parse(text.substring(start + 1, end));
    return location.getUserInfo();
  }

}
