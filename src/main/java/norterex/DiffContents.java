package norterex;

public class DiffContents {
}
