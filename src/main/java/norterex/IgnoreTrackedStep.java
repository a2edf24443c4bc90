package norterex;

public class IgnoreTrackedStep {
}
