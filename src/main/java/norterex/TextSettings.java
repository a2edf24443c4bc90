package norterex;

/**
 * The settings of the text views: font, tabs and the like.
 */
public interface TextSettings {
}
