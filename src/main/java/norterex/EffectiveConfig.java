package norterex;

/**
 * The configuration of a repository as Git reads it: relative includes start from the repository's Git directory.
 */
public interface EffectiveConfig extends ConfigContext {
}
