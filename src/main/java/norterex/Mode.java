package norterex;

/**
 * A way to pick the changes to work on, named for the user.
 */
interface Mode {
    String getName();
}
