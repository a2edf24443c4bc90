package norterex;

/**
 * Whether a command that can be switched is on.
 */
public enum SwitchState {
    on, off
}
