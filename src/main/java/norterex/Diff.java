package norterex;

public interface Diff {
}
