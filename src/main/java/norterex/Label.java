package norterex;

/**
 * The label a graph entry is registered under; entries are found again only under the same label.
 */
public interface Label {
}
