package norterex;

public class Merger {
}
