package norterex;

/**
 * A {@link CheckBoxModel} under the name its user gives it.
 */
public class CredentialHelperOption extends CheckBoxModel {
    public CredentialHelperOption() {
    }

    public CredentialHelperOption(boolean selected) {
        super(selected);
    }
}
