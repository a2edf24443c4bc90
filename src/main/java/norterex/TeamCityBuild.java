/*
 * Immutable value of one build: the commit it was fetched for, the name of its build
 * configuration, the build number, its state, the link to its web page and its finish time, which
 * is null when the server sent none or it could not be parsed.
 */
package norterex;

import java.util.Date;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The latest TeamCity build of a build configuration for a commit.
 */
final class TeamCityBuild {
  @NotNull
  private final ObjectId commit;
  @NotNull
  private final String name;
  @NotNull
  private final String number;
  @NotNull
  private final BuildState state;
  @NotNull
  private final String webUrl;
  @Nullable
  private final Date finished;

  TeamCityBuild(@NotNull ObjectId commit, @NotNull String name, @NotNull String number, @NotNull BuildState state,
                @NotNull String webUrl, @Nullable Date finished) {
    this.commit = commit;
    this.name = name;
    this.number = number;
    this.state = state;
    this.webUrl = webUrl;
    this.finished = finished;
  }

  /** The commits the build ran for. */
  @NotNull
  ObjectIdSet getBranches() {
    // Builds a new set holding just this one commit on every call.
    return new ObjectIdSet(List.of(commit));
  }

  @NotNull
  ObjectId getCommit() {
    return commit;
  }

  @NotNull
  String getName() {
    return name;
  }

  @NotNull
  String getNumber() {
    return number;
  }

  @NotNull
  BuildState getState() {
    return state;
  }

  @NotNull
  String getWebUrl() {
    return webUrl;
  }

  @Nullable
  Date getFinished() {
    return finished;
  }
}
