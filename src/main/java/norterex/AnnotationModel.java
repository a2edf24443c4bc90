package norterex;

/**
 * The annotations, e.g. the changed lines, of a text view.
 */
public interface AnnotationModel {
}
