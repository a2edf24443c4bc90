package norterex;

public class RepositoryPanel {
}
