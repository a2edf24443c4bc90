package norterex;

/**
 * How the version tag is created when a git-flow branch is finished.
 */
public interface TagOptions {
}
