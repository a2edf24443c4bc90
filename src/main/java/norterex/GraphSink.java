package norterex;

/**
 * The receiver of the intermediate graphs published while the log graph is built.
 */
public interface GraphSink {
}
