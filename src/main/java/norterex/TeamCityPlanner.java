/*
 * Queries TeamCity for the builds of a set of commits: fetchBuilds opens one connection with the
 * client's token, sends one builds request per distinct commit through the listener in parallel,
 * and joins the builds in commit order. Each answer is reduced to the first build of each build
 * configuration, and its state and finish date are mapped to BuildState and Date.
 */
package norterex;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * Finds the latest TeamCity builds of the given commits, one per build configuration.
 */
final class TeamCityPlanner {
  /**
   * Asks the REST API only for the fields read below, with the build type's id and name nested in
   * each build.
   */
  private static final String FIELDS = "build(number,status,state,webUrl,finishDate,buildType(id,name))";

  @NotNull
  private final TeamCityRemote remote;
  @NotNull
  private final TeamCityClient client;
  @NotNull
  private final TeamCityListener runner;
  @NotNull
  private final ObjectIdFactory objectIdFactory;

  TeamCityPlanner(@NotNull TeamCityRemote remote, @NotNull TeamCityClient client, @NotNull TeamCityListener runner,
                  @NotNull ObjectIdFactory objectIdFactory) {
    this.remote = remote;
    this.client = client;
    this.runner = runner;
    this.objectIdFactory = objectIdFactory;
  }

  @NotNull
  List<TeamCityBuild> fetchBuilds(@NotNull List<RefPair> refs) throws IOException {
    final TeamCityRemote.Connection connection = remote.connect(client.getToken());
    // A null connection means the factory could not make one; it is reported as an IOException
    // naming the server URL.
    if (connection == null) {
      throw new IOException("Cannot connect to " + client.getUrl());
    }
    final List<Callable<List<TeamCityBuild>>> requests = new ArrayList<>();
    // Commits are taken from the repository side of each ref pair, and distinct drops repeats, so
    // three pairs pointing at two commits give two requests.
    for (ObjectId commit : refs.stream().map(RefPair::getRepository).distinct().toList()) {
      requests.add(() -> fetchBuilds(connection, commit));
    }
    final List<TeamCityBuild> result = new ArrayList<>();
    // Results come in request order, so the builds of the first commit come first.
    for (List<TeamCityBuild> builds : runner.runAll(requests)) {
      result.addAll(builds);
    }
    return result;
  }

  @NotNull
  private static List<TeamCityBuild> fetchBuilds(@NotNull TeamCityRemote.Connection connection, @NotNull ObjectId commit) throws IOException {
    // defaultFilter:false turns off the server's default build filter, and branch:default:any
    // accepts builds on default and other branches alike.
    final String locator = "revision:" + commit.name() + ",defaultFilter:false,branch:default:any";
    // Both parameter values are URL-encoded because the locator and the field list contain colons,
    // commas and parentheses.
    final JSONObject answer = connection.get("builds?locator=" + URLEncoder.encode(locator, StandardCharsets.UTF_8)
                                             + "&fields=" + URLEncoder.encode(FIELDS, StandardCharsets.UTF_8));
    final List<TeamCityBuild> builds = new ArrayList<>();
    final List<String> seenTypes = new ArrayList<>();
    // A missing or non-array build entry leaves the list empty.
    final Object list = answer.get("build");
    if (list instanceof JSONArray array) {
      // the newest build comes first: keep one per build configuration
      for (Object item : array) {
        final JSONObject build = (JSONObject) item;
        final JSONObject type = (JSONObject) build.get("buildType");
        // Builds without a build type all share the empty id, so only the first of them is kept.
        final String typeId = type != null ? String.valueOf(type.get("id")) : "";
        if (seenTypes.contains(typeId)) {
          continue;
        }
        seenTypes.add(typeId);
        // Falls back to the type id when the name is missing; number and webUrl go through
        // String.valueOf, so missing ones become empty strings.
        final String name = type != null && type.get("name") != null ? String.valueOf(type.get("name")) : typeId;
        builds.add(new TeamCityBuild(commit, name, String.valueOf(build.getOrDefault("number", "")), toState(build),
                                     String.valueOf(build.getOrDefault("webUrl", "")), parseDate((String) build.get("finishDate"))));
      }
    }
    return builds;
  }

  @NotNull
  private static BuildState toState(@NotNull JSONObject build) {
    // Any state other than finished, e.g. queued or running, counts as pending; finished builds
    // map SUCCESS to success, FAILURE or ERROR to failure, and anything else to unknown.
    if (!"finished".equals(build.get("state"))) {
      return BuildState.pending;
    }
    final Object status = build.get("status");
    if ("SUCCESS".equals(status)) {
      return BuildState.success;
    }
    return "FAILURE".equals(status) || "ERROR".equals(status) ? BuildState.failure : BuildState.unknown;
  }

  @Nullable
  private static Date parseDate(@Nullable String date) {
    if (date == null) {
      return null;
    }
    try {
      // Expects the compact ISO form with a numeric zone offset; a new formatter is made per call
      // because SimpleDateFormat is not thread-safe and requests run in parallel, and text that
      // does not parse gives null.
      return new SimpleDateFormat("yyyyMMdd'T'HHmmssZ").parse(date);
    } catch (ParseException e) {
      return null;
    }
  }
}
