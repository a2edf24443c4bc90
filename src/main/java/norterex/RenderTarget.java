package norterex;

/**
 * Receives the review comment lines that were rendered.
 */
public interface RenderTarget {
}
