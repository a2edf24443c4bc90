package norterex;

/**
 * A site and corresponding match.
 */
public class SiteMatch {

  public SiteMatch(ProviderSite site, boolean urlSpecific) {
    this.site = site;
    this.urlSpecific = urlSpecific;
  }

  public final ProviderSite site;
  public final boolean urlSpecific;

  @Override
  public String toString() {
    return "(site=" + site + ";urlSpecific=" + urlSpecific + ")";
  }

}
