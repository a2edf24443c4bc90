package norterex;

/**
 * A top-level window of the application whose content is a repository, a log, a blame or a file.
 */
public interface ContentFrame {
}
