package norterex;

public interface MergeRequestTab {
}
