/*
 * A unit of work that takes no arguments and returns no result.
 */
package norterex;

public interface Task
{
	void run();
}
