package norterex;

/**
 * Objects capable of an on-off switching operation.
 */
public interface Switchable {
    boolean isOn();

    boolean setOn(boolean newState);
}
