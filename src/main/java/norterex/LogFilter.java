package norterex;

/**
 * What a log is built from: the commit net of its repository and the anchors it can start from.
 */
public interface LogFilter extends CommitNetProvider, ChangeHandler {
}
