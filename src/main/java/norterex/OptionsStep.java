package norterex;

public abstract class OptionsStep {
}
