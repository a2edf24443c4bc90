package norterex;

public interface RepositoryScope {
}
