package norterex;

public interface CommitData {
}
