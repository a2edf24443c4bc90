package norterex;

public interface Commit4 {
}
