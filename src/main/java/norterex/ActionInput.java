package norterex;

/**
 * What a repository action is run on, such as the selected commits or files.
 */
public interface ActionInput {
}
