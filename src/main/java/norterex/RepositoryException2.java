package norterex;

/** Indicates that something is wrong with the repository */
public class RepositoryException2 extends RefException {
    public RepositoryException2(String message) {
        super(message);
    }
}
