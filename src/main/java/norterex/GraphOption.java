package norterex;

/**
 * How the graph of a log state is laid out.
 */
public enum GraphOption {
	DEFAULT
}
