package norterex;

public class RawRepository {
}
