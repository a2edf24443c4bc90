package norterex;

/**
 * The text shown by a text view.
 */
public interface TextModel {
}
