package norterex;

/**
 * The stage a load of the graph has reached when its handler is called.
 */
public enum Request {
    mainFinished, mergesFinished
}
