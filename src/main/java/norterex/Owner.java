package norterex;

/**
 * The owner of the repositories a hosting account lists: the user or an organization.
 */
public interface Owner {
}
