package norterex;

/**
 * Colors used to paint views.
 */
public interface PaletteBase {
}
