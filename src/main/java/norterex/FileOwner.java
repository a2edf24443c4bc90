package norterex;

/**
 * The user that owns a file of the file system.
 */
interface FileOwner {
}
