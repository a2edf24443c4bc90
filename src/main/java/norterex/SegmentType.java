package norterex;

/**
 * How a piece of a lane path in the commit graph is drawn.
 */
public enum SegmentType {
    LINE, CURVE, JUMP, ARROW_UP, ARROW_DOWN
}
