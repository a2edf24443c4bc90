package norterex;

/**
 * An operation started on a repository controller.
 */
public interface OperationHandle extends Operation {
}
