package norterex;

/**
 * Passed by the commit commands to the checks that run before a commit.
 */
public interface CommitService {
}
