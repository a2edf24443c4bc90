package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * A Bitbucket Cloud workspace the user is a member of.
 */
final class Workspace {
  @Nullable
  private final String uuid;
  @Nullable
  private final Location location;
  @Nullable
  private final String slug;
  @Nullable
  private final String type;

  Workspace(@Nullable String uuid, @Nullable Location location, @Nullable String slug, @Nullable String type) {
    this.uuid = uuid;
    this.location = location;
    this.slug = slug;
    this.type = type;
  }

  /** The short name of the workspace in the URLs of its repositories. */
  @Nullable
  String getSlug() {
    return slug;
  }

  @Override
  public String toString() {
    return slug + " (" + type + ", " + uuid + ", " + location + ")";
  }
}
