package norterex;

public interface CommitMeta {
}
