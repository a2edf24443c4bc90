package norterex;

public interface DiffCache {
}
