package norterex;

/**
 * A {@link CheckBoxModel} under the name its user gives it.
 */
public class BackgroundModel extends CheckBoxModel {
    public BackgroundModel() {
    }

    public BackgroundModel(boolean selected) {
        super(selected);
    }
}
