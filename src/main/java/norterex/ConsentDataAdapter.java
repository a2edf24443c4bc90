/*
 * Exposes a repository data source as a CommitHandler by forwarding editor text reads and writes
 * to it.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class ConsentDataAdapter implements CommitHandler {
    final RepoDataSource source;

    ConsentDataAdapter(AiCommitMessageFeature feature, RepoDataSource source) {
        this.source = source;
    }

    @Override
    @NotNull
    public EditorText getData() {
        // A null text from the source raises IllegalStateException instead of being returned.
        EditorText text = this.source.getData();
        if (text == null) {
            failNull(0);
        }

        return text;
    }

    @Override
    public void putData(@NotNull EditorText text, boolean selected) {
        if (text == null) {
            failNull(1);
        }

        this.source.putData(text, selected);
    }

    /**
     * Index 1 is the null text argument of putData and raises IllegalArgumentException for
     * argument 0; any other index is getData's null return and raises IllegalStateException.
     */
    private static void failNull(int index) {
        String format;
        switch (index) {
            default:
                format = "@NotNull method must not return null";
                break;
            case 1:
                format = "Argument %s for @NotNull parameter must not be null";
        }

        Object[] args = new Object[index == 1 ? 1 : 0];
        switch (index) {
            case 1:
                args[0] = "0";
                break;
            default:
                break;
        }

        String message = String.format(format, args);
        RuntimeException exception;
        switch (index) {
            default:
                exception = new IllegalStateException(message);
                break;
            case 1:
                exception = new IllegalArgumentException(message);
        }

        throw exception;
    }
}
