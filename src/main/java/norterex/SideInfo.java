package norterex;

/**
 * What a changes model knows about one side of a diff it loaded itself.
 */
public interface SideInfo extends SideFeature {
}
