package norterex;

/**
 * How links found in commit messages are shown.
 */
public enum LinkStyle implements CommitService {
	DEFAULT
}
