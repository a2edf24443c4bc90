package norterex;

/**
 * Settings of a Git command line that environment extensions may take into account.
 */
public interface CommandSettings {
}
