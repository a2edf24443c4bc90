package norterex;

/**
 * The state of a repository node: its model and the changes of its index and working tree.
 */
public interface NodeStateSource {
    Model getModel();

    ChangeStatus getStatus();

    ChangeStatus getWorkStatus();

    RepositoryUpdateMode getUpdateMode();
}
