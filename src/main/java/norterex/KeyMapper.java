package norterex;

/**
 * The key mapping an {@link AttributeSet} was built with.
 */
public interface KeyMapper extends AttributeContext {
}
