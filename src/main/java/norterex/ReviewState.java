package norterex;

/**
 * Where a pull request stands in its review, from the current user's point of view.
 */
public enum ReviewState {
    requested,
    pending,
    requestForChanges,
    approved
}
