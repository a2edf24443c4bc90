package norterex;

/**
 * What the annotations of a line refer to.
 */
interface AnnotationTarget {
}
