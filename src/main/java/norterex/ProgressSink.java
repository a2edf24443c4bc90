package norterex;

/**
 * Writes the line breaks of a text that is saved; {@link LineEnding#getSeparator()} gives them.
 */
public interface ProgressSink {
}
