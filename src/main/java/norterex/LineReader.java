package norterex;

public class LineReader {
}
