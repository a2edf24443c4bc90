/*
 * Git exception that always carries the fixed message saying the diff is too large.
 */
package norterex;

class DiffTooLargeException extends GitException {
    public DiffTooLargeException() {
        super("The diff is too large.");
    }
}
