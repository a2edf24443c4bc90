/*
 * Pairs one RefStorage with the RepoMatch it belongs to, and exposes the match's id, canonical
 * path and matched sites.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class SiteEntry {

  public SiteEntry(@NotNull RefStorage site, @NotNull RepoMatch match) {
    this.match = match;
    this.site = site;
  }

  public @NotNull RefStorage getSite() {
    return site;
  }

  /**
   * getSite, getRemote and getHost all return the same stored object.
   */
  public @NotNull RefStorage getRemote() {
    return site;
  }

  public @NotNull RefStorage getHost() {
    return site;
  }

  /**
   * Uses the canonical path, not the original one, in forward-slash form.
   */
  public @NotNull String getCanonicalPath() {
    return match.id.getCanonicalPath().toPortableString();
  }

  public @NotNull RepoId getId() {
    return match.id;
  }

  public @NotNull List<SiteMatch> getSites() {
    return match.sites;
  }

  private final RefStorage site;
  private final @NotNull RepoMatch match;
}
