package norterex;

/**
 * What painting rows and items of a view needs besides the graphics context.
 */
public interface PaintContext {
}
