package norterex;

/**
 * From which date an upgrade offer counts its months: the date of the major version or the release of the build.
 */
public enum UpdateKind {
	majorDate, releaseDate
}
