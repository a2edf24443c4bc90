package norterex;

/**
 * What a dialog names as the source of its help topic.
 */
public interface HelpSource {
}
