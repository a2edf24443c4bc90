package norterex;

/**
 * Debug switch for painting commit graph icons.
 */
public class CommitGraphIcons {
  static final boolean debug = LicenseSettings.getBoolean("commitGraphIcons.debug", false);
}
