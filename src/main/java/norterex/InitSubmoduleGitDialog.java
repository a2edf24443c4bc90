/*
 * Asks for the URL or path to use when initializing a submodule. The field is pre-filled from the
 * given value, resolved against a base URL when the value is relative. The dialog has two
 * affirmative buttons: plain OK ends in storeResult with pull set to false, while the
 * init-and-pull action receives this dialog.
 */
package norterex;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class InitSubmoduleGitDialog extends AbstractDialog implements EditorValidator {

    private final String urlOrPath;
    private final String baseUrl;

    private LabeledField urlField;
    /**
     * Set only by storeResult, so it is null until the dialog is confirmed.
     */
    private String url;
    private boolean pullRequested;

    public InitSubmoduleGitDialog( @Nullable String urlOrPath, @Nullable String baseUrl, @NotNull UiContext context ) {
        super( 268437600
          , "sgSubmoduleInitGit"
          , SubmoduleTexts.getSetUrlTitle()
          , SubmoduleTexts.getCustomizeUrlHint()
          , context );
        this.urlOrPath = urlOrPath;
        this.baseUrl = baseUrl;
        setTitle( SubmoduleTexts.getInitializeSubmoduleTitle() );
        getOkAction().setLabel( SubmoduleTexts.getInitializeVerb() );
    }

    @NotNull
    @Override
    protected Control createControl( @NotNull Composite parent ) {
        Composite content = CompositeFactory.createComposite( parent );
        Control message = super.createControl( content );
        urlField = LabeledField.create( SubmoduleTexts.getUrlLabel(), content );
        urlField.setText( resolveUrl( urlOrPath, baseUrl ) );
        // Registering the field with this dialog as validator makes checkEditor run for it, and
        // the field is bound to the enabler that tracks both affirmative buttons.
        getEditorRegistry().registerCheckingEditor( urlField, this );
        urlField.bind( enabler );
        RowLayout.create( content ).add( message ).add( urlField );
        return content;
    }

    @Override
    public void checkEditor( @NotNull Editor editor ) throws ValidationException {
        // Only a null value in the URL field fails validation; other editors pass unchecked.
        if( editor == urlField && urlField.getValue() == null ) {
            throw new ValidationException( "Please enter a valid URL or path for the submodule." );
        }
    }

    @Override
    protected void createButtons( @NotNull ButtonBar buttonBar ) {
        Button ok = buttonBar.addButton( getOkAction(), ButtonType.AFFIRMATION );
        Button initAndPull = buttonBar.addButton( new InitAndPullAction( this, StringUtil.toDisplayText( SubmoduleTexts.getInitializeAndPullLabel() ) ), ButtonType.AFFIRMATION );
        buttonBar.addButton( cancelAction(), ButtonType.CANCEL );
        setOkButton( ok );
        enabler.track( ok );
        enabler.track( initAndPull );
    }

    /**
     * Plain OK never requests a pull.
     */
    @Override
    protected void onOk() {
        storeResult( false );
    }

    public String getUrl() {
        return url;
    }

    public boolean isPullRequested() {
        return pullRequested;
    }

    /**
     * Reads the field text before calling the base onOk, so getUrl and isPullRequested already
     * hold these values while the base handling runs.
     */
    void storeResult( boolean pull ) {
        url = urlField.getText();
        pullRequested = pull;
        super.onOk();
    }

    @Nullable
    private static String resolveUrl( @Nullable String url, @Nullable String baseUrl ) {
        // Without both values there is nothing to resolve, so the given URL is returned as it is,
        // possibly null.
        if( url == null || baseUrl == null ) {
            return url;
        } else if( !url.startsWith( "." ) && !url.startsWith( ".." ) ) {
            return url;
        } else {
            Location resolve = Location.resolve( Location.parse( baseUrl ), url );
            // A failed resolve yields null as the field text.
            return resolve != null ? resolve.toString() : null;
        }
    }
}
