package norterex;

public interface Action3 {

    Action3 NOOP = () -> {};

    void run();

}
