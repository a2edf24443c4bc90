/*
 * Dialog that asks for an optional stash message and lets the extension add fields to the same
 * builder. createControl builds the message field, puts its label and control in one row, hands
 * builder, field and content to the extension, then keeps the field for focusing and reading. On
 * OK the text is stripped and blank text becomes null. The base OK handling then runs through the
 * extension's runWithSession.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Asks for the message of a new stash; the extension may add its own fields.
 */
class SaveStashDialog extends AbstractDialog {
    @NotNull
    private final StashDialogExtension extension;
    @Nullable
    private TextPanel messageField;
    @Nullable
    private String message;

    SaveStashDialog(@NotNull String title, @NotNull StashDialogExtension extension, @NotNull DialogSettings dialogSettings, @NotNull UiContext context) {
        super(268437600, "sgStashSave", Translations.translate(title), Translations.translate("Enter a message for the stash (optional)."), context);
        this.extension = extension;
    }

    @NotNull
    @Override
    protected Control createControl(@NotNull Composite parent) {
        final Composite content = CompositeFactory.createComposite(parent);
        // Created through an overridable method, so a subclass can supply a different message
        // field.
        final TextPanel field = createMessageField(content);
        final DialogBuilder builder = DialogBuilder.create(content);
        builder.add(field.getLabel(), Alignment.BEGIN);
        builder.nextColumn();
        builder.addFill(field.getControl());
        extension.configure(builder, field, content);
        // Stored only after the extension has configured the builder; focusOrDefault and onOk
        // accept null until then.
        messageField = field;
        return content;
    }

    /** The field for the stash message. */
    @NotNull
    protected TextPanel createMessageField(@NotNull Composite parent) {
        return new TextPanel(Translations.translate("Message"), true, 400, 80, parent);
    }

    @Override
    protected void focusOrDefault() {
        if (messageField != null) {
            messageField.setFocus();
        }
    }

    @Override
    protected void onOk() {
        final String text = messageField != null ? messageField.getText() : null;
        // Example: the input "  fix  " gives "fix", and "   " gives null.
        message = text != null && !text.isBlank() ? text.strip() : null;
        extension.runWithSession(super::onOk, getUiContext());
    }

    /** The message entered, or null to let Git create the default message. */
    @Nullable
    public String getMessage() {
        return message;
    }
}
