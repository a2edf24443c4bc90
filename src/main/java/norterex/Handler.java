package norterex;

/** The handler that reacts to the events of an item holder of a tree. */
interface Handler {
}
