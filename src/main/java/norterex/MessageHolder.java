package norterex;

/**
 * A {@link CheckBoxModel} under the name its user gives it.
 */
public class MessageHolder extends CheckBoxModel {
    public MessageHolder() {
    }

    public MessageHolder(boolean selected) {
        super(selected);
    }
}
