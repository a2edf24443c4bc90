package norterex;

/**
 * Is told when one of its settings was toggled so that it shows the new state.
 */
public interface SettingsOwner {
    void refresh();
}
