/*
 * Wizard page where the user picks the path, remote branch and .gitmodules URL for a new
 * submodule. populate fills the branch combo with a remote-head entry followed by the sorted
 * remote branches, offers URL candidates and proposes a path from the repository name. Validating
 * the path field re-resolves the submodule reference. getSubmoduleRepository then pairs that
 * reference with the outer repository's location.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class SubmodulePathPage extends AbstractPage implements EditorValidator {

    private final NodeHandle node;
    private final @Nullable Location baseLocation;

    private LabeledField pathField;
    private LabelColumnBase branchCombo;
    private UrlCombo urlField;
    /**
     * Updated both by updateFromUrl and by every check of the path field, so it follows the most
     * recent path.
     */
    private ContextRef submodule;

    public SubmodulePathPage(@NotNull NodeHandle node, @Nullable Location baseLocation, @NotNull PageHost host) {
        super( "Path", host );

        this.node = node;
        this.baseLocation = baseLocation;
    }

    @Override
    public void checkEditor( @NotNull Editor editor ) throws ValidationException {
        if( editor == pathField ) {
            String path = pathField.getText();
            // The path is never rejected here; the lookup only refreshes the submodule reference.
            submodule = SubmoduleLookup.find( node, path );
        } else if( editor == urlField ) {
            if( urlField.getLocation() == null ) {
                throw new ValidationException( "Please select a valid URL which will be used to register the submodule in relevant git-files." );
            }
        }
    }

    @Override
    public String getHint() {
        return "Provide the path where the submodule should be added relative to the outer repository root directory.";
    }

    @NotNull
    @Override
    public Control createControl( @NotNull Composite parent ) {
        Composite content = CompositeFactory.createComposite( parent );
        pathField = LabeledField.create( SubmoduleTexts.getRelativePathLabel(), content );
        branchCombo = new RemoteBranchCombo( this, "Branch", content );
        branchCombo.init();
        urlField = new UrlCombo( SubmoduleTexts.getGitmodulesUrlLabel(), content );
        urlField.init();
        // Checkers are registered only after both fields exist.
        registerCheckers( getPreferencePage() );

        ButtonArgs args = ButtonArgs.create();
        pathField.apply( args );
        branchCombo.apply( args );
        urlField.apply( args );
        args.finish();

        FieldLayout layout = FieldLayout.create( content );
        layout.add( pathField );
        layout.newRow();
        layout.add( branchCombo.getControl() );
        layout.newRow();
        layout.add( urlField );
        return content;
    }

    public void populate( @NotNull Location location, @NotNull Collection references ) {
        ArrayList items = new ArrayList();
        items.add( Branch.REMOTE_HEAD );
        // Only remote branches are kept, ordered by BranchOrder, after the remote-head entry,
        // which is always first.
        items.addAll( references.stream().filter( r -> ((Branch)r).isRemote() ).sorted( BranchOrder.INSTANCE ).toList() );
        branchCombo.setItems( items );
        branchCombo.init();

        List array = UrlCandidates.candidatesFor( location.toString(), baseLocation != null
          ? baseLocation.toString()
          : null );
        urlField.setItems( array );
        urlField.setDropdownEnabled( array.size() > 1 );
        // The proposed path comes from the repository name derived from the location; a null name
        // leaves the path field as it was.
        updateFromUrl( RepositoryUtils.getRepositoryName( location ) );
    }

    /**
     * Null means "remote head".
     */
    @Nullable
    public Branch getSelectedBranch() {
        Branch selectedItem = (Branch)branchCombo.getSelectedItem();
        return selectedItem.isRemoteHead() ? null : selectedItem;
    }

    public String getUrl() {
        return urlField.getText();
    }

    public NodeHandle getSubmoduleRepository() {
        return new NodeInfo( node.getLocation(), submodule );
    }

    private void updateFromUrl( @Nullable String url ) {
        if( url == null ) {
            return;
        }

        // The name is resolved against the outer node, and the resulting reference's path becomes
        // the field text.
        submodule = node.getNode().resolve( url );
        String displayPath = submodule.getPath();
        pathField.setText( displayPath );
        // 47 is the character code of '/', so only the last segment is selected. For "libs/core"
        // the selection is "core" (5 to 9); for "core", which has no slash, begin is -1 and the
        // whole text is selected.
        int begin = displayPath.lastIndexOf( 47 );
        pathField.select( begin + 1, displayPath.length() );
    }

    private void registerCheckers( PreferencePage page ) {
        page.registerCheckingEditor( pathField, this );
        page.registerCheckingEditor( urlField, this );
    }
}
