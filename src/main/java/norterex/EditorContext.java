package norterex;

/**
 * What the text commands of an editor or compare window need from their surroundings.
 */
public interface EditorContext {
}
