package norterex;

/**
 * Decides the line separators with which the text of a file is written.
 */
public interface LineSeparatorProvider {
}
