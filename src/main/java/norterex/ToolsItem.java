package norterex;

/**
 * A tool of the main window's tool register.
 */
public interface ToolsItem extends RepositoryScope {
}
