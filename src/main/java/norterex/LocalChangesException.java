package norterex;

/**
 * Indicates that an operation cannot run because the working tree contains local changes.
 */
public class LocalChangesException extends GitException {
	public LocalChangesException(String what) {
		// With "merging" as what, the hint reads "Commit or stash local changes before merging."
		super("The working tree contains local changes.", "Commit or stash local changes before " + what + ".");
	}
}
