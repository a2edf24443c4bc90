package norterex;

/**
 * Properties of the repository a command runs in.
 */
public interface RepoProps {
}
