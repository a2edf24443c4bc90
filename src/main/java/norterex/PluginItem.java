package norterex;

/**
 * A ref item that a hosting plugin contributes to the ref list.
 */
public interface PluginItem {
}
