package norterex;

public interface DiffResult {
}
