package norterex;

/**
 * Told how a wizard was closed: the code of the button that closed it.
 */
@FunctionalInterface
public interface WizardListener {
    void wizardClosed(int option);
}
