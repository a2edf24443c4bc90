package norterex;

public interface RepoEntry {
}
