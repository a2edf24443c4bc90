/*
 * Provides the "Copy Name" action: the shared copy base calls formatEntry for each commit item to
 * get its text, and this class answers with the name that the static CommitItem.getName gives for
 * the item. A null item or a null name is turned into an exception by reportNullValue instead of
 * being returned.
 */
package norterex;

import com.miratra.norterex.AppContext;
import org.jetbrains.annotations.NotNull;

class CopyNameAction extends AbstractCopyAction {
    CopyNameAction(ActionHost host, AppContext clipboard) {
        super(host, clipboard);
        setLabel("Copy Name");
    }

    @Override
    @NotNull
    protected String formatEntry(@NotNull CommitItem item) {
        // A null item fails with IllegalArgumentException before getName is reached.
        if (item == null) {
            reportNullValue(0);
        }
        String name = CommitItem.getName(item);
        if (name == null) {
            reportNullValue(1);
        }
        return name;
    }

    private static void reportNullValue(int argIndex) {
        final String message;
        switch (argIndex) {
            case 1:
                message = "@NotNull method must not return null";
                break;
            default:
                message = "Argument %s for @NotNull parameter must not be null";
                break;
        }

        final Object[] parameters;
        switch (argIndex) {
            case 1:
                parameters = new Object[0];
                break;
            default:
                parameters = new Object[1];
                break;
        }

        switch (argIndex) {
            case 1:
                break;
            default:
                parameters[0] = "0";
                break;
        }

        final String formattedMessage = String.format(message, parameters);

        final RuntimeException toThrow;
        switch (argIndex) {
            case 1:
                toThrow = new IllegalStateException(formattedMessage);
                break;
            default:
                toThrow = new IllegalArgumentException(formattedMessage);
                break;
        }

        throw toThrow;
    }
}
