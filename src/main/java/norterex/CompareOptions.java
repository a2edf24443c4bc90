package norterex;

public interface CompareOptions {
}
