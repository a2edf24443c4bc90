package norterex;

public interface CommitSettings {
}
