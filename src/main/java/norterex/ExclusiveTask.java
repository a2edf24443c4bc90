package norterex;

/**
 * Work on the node cache of a log that runs while no other such work does.
 */
@FunctionalInterface
interface ExclusiveTask {
    void run() throws GitException;
}
