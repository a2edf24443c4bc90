package norterex;

/**
 * What HEAD of a repository points to, as the views show it.
 */
public interface HeadInfo {
}
