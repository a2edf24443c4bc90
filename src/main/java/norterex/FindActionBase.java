package norterex;

/**
 * What happens with an object that Find Object found, after the user chose between its two answers.
 */
abstract class FindActionBase extends BackgroundTask {
    @Override
    public void handleOption(int option) {
        if (option == ChoiceDialog.FIRST) {
            onCheckOut();
        } else if (option == ChoiceDialog.SECOND) {
            onAlternative();
        }
    }

    protected abstract void onCheckOut();

    protected abstract void onAlternative();
}
