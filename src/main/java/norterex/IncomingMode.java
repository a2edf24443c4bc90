package norterex;

/**
 * Which commits behind the upstream keep their rows in the lanes of the branch graph: all, only the incoming ones, or none.
 */
enum IncomingMode
{
    ALL, INCOMING, NONE
}
