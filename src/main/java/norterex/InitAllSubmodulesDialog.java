/*
 * Confirmation dialog for initializing all submodules. It adds a pull checkbox below the base
 * submodule dialog's content and remembers the checkbox state once the dialog applies its changes.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

final class InitAllSubmodulesDialog extends SubmoduleDialog {

    private CheckBox pullCheckbox;
    private boolean pullAfterInit;

    public InitAllSubmodulesDialog( @NotNull UiContext context ) {
        super( 268437600
          , "sgSubmoduleInitAll"
          , SubmoduleTexts.getInitializeAllTitle()
          , SubmoduleTexts.getEntriesAddedMessage()
          , context );
        setTitle( SubmoduleTexts.getInitializeSubmoduleTitle() );
        getOkAction().setLabel( SubmoduleTexts.getInitializeVerb() );
    }

    @NotNull
    @Override
    protected Control createControl( @NotNull Composite parent ) {
        Composite composite = CompositeFactory.createComposite( parent );
        DialogBuilder builder = DialogBuilder.create( composite );
        // The inherited content is added first, so the checkbox sits below it in the builder's
        // layout.
        builder.add( super.createControl( composite ) );
        pullCheckbox = new CheckBox( SubmoduleTexts.getPullRepositoriesTitle(), composite );
        builder.add( pullCheckbox );
        pullCheckbox.apply( ButtonArgs.forCheckBox() );
        return composite;
    }

    @Override
    protected void applyChanges() {
        // The choice is captured before the base handling runs, so getPullAfterInit holds it
        // afterwards; it stays false until applyChanges is called.
        pullAfterInit = pullCheckbox.isSelected();
        super.applyChanges();
    }

    public boolean getPullAfterInit() {
        return pullAfterInit;
    }
}
