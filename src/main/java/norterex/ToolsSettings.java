package norterex;

/**
 * Settings of the tool views of the working tree window.
 */
public interface ToolsSettings {
}
