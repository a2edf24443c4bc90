package norterex;

/**
 * A part of the settings store that a {@link ResourceLoader} loads its resources from.
 */
public interface QSubStore {
}
