package norterex;

/**
 * Extra information a diff model computes for one side of a diff, such as its inner changes.
 */
public interface SideFeature {
}
