/*
 * Release kinds; BuildInfo2 treats rc and preview as prereleases.
 */
package norterex;

public enum ReleaseType {
	release,
	rc,
	preview
}
