/*
 * Reports through isStopped whether work has been stopped.
 */
package norterex;

interface Stoppable {
	boolean isStopped();
}
