package norterex;

public class DiffSettings {
}
