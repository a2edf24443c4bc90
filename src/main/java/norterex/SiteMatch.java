/*
 * Pairs a site with urlSpecific, which SiteIndex.findMatches sets when the site's external URL
 * equals the location's user info or parent path name.
 */
package norterex;

/**
 * A site and corresponding match.
 */
public class SiteMatch<S extends ProviderSite> {

  public SiteMatch(S site, boolean urlSpecific) {
    this.site = site;
    this.urlSpecific = urlSpecific;
  }

  public final S site;
  public final boolean urlSpecific;

  @Override
  public String toString() {
    return "(site=" + site + ";urlSpecific=" + urlSpecific + ")";
  }

}
