package norterex;

public class DiffEntry {
}
