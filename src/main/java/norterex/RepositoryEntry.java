/*
 * Immutable record of a listed repository's name, description and clone location. fromRepositories
 * builds such records from Bitbucket listings.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * A repository that a hosting account lists for cloning: its name, description and clone URL.
 */
public class RepositoryEntry {
  @NotNull
  private final String name;
  @NotNull
  private final String description;
  @NotNull
  private final Location location;

  public RepositoryEntry(@NotNull String name, @NotNull String description, @NotNull Location location) {
    this.name = name;
    this.description = description;
    this.location = location;
  }

  @NotNull
  public static List<RepositoryEntry> fromRepositories(@NotNull List<BitbucketRepositoryInfo> repositories) {
    final List<RepositoryEntry> entries = new ArrayList<>();
    for (BitbucketRepositoryInfo repository : repositories) {
      // One entry for each listing, in input order, with an empty description and the clone URL as
      // its location.
      entries.add(new RepositoryEntry(repository.getName(), "", repository.getCloneUrl()));
    }
    return entries;
  }

  @NotNull
  public String getName() {
    return name;
  }

  @NotNull
  public String getDescription() {
    return description;
  }

  @NotNull
  public Location getLocation() {
    return location;
  }
}
