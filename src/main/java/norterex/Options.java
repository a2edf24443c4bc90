package norterex;

/**
 * The options of a Git command that a transport prepares before the command runs.
 */
public class Options {
}
