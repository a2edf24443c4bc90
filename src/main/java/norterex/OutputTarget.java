package norterex;

public interface OutputTarget {
}
