package norterex;

/**
 * An item of the status that is shown for a file.
 */
abstract class StatusItem {
}
