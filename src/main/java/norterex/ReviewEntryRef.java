package norterex;

/**
 * An item of the review view that the review actions (edit, reply, delete) can be applied to.
 */
public interface ReviewEntryRef {
}
