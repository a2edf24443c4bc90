package norterex;

/**
 * The information kept for one repository across the versions of its model.
 */
final class InfoValue {
}
