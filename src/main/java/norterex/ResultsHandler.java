package norterex;

/**
 * The window that asked the AI: it takes the answers and is the help source of the dialogs showing them.
 */
public interface ResultsHandler extends HelpSource {
}
