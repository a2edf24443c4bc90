package norterex;

public interface RepositoryHandle {
}
