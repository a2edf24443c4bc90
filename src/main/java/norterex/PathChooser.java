package norterex;

public class PathChooser {
}
