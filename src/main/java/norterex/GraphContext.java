package norterex;

/**
 * What the commit graph is drawn with: how its refs are rendered and colored.
 */
public interface GraphContext extends GraphStyle {
}
