package norterex;

/**
 * Something that can be shown as a diff and named for the user.
 */
interface DiffSubject {
    String describe();
}
