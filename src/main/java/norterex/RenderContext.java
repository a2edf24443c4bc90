package norterex;

/**
 * Where a {@link DetailNode} writes its header and details to.
 */
public interface RenderContext {
}
