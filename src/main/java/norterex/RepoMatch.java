package norterex;

import java.util.List;

/**
 * A repository id together with the sites that matched it.
 */
public class RepoMatch {

  public RepoMatch(RepoId id, List<? extends SiteMatch> sites) {
    this.id = id;
    // List.copyOf takes an unmodifiable snapshot and throws NullPointerException on a null list or
    // a null element.
    this.sites = List.copyOf(sites);
  }

  public final RepoId id;
  public final List<SiteMatch> sites;

  @Override
  public String toString() {
    return "(id=" + id + ";sites=" + sites + ")";
  }

}
