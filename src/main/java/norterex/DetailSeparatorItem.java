package norterex;

/**
 * A separator line between groups of items in the details of a reference.
 */
final class DetailSeparatorItem {
}
