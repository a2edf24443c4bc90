package norterex;

/** The helper an item holder of a tree hands its work to. */
interface Helper {
}
