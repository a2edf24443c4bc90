package norterex;

/**
 * Whether a window is idle or busy with an operation.
 */
public enum WorkState {
    IDLE, BUSY
}
