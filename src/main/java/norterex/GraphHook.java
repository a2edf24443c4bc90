package norterex;

/**
 * Is told about the refs of the log graph while it is built.
 */
public interface GraphHook {
}
