/*
 * Background task that hands the stored node collection to the environment's task runner as a
 * DeactivateSubmodulesOperation labelled "Deactivate Submodule".
 */
package norterex;

import java.util.Collection;

class DeactivateSubmoduleTask extends BackgroundTask {

    final ActionEnvironment owner;
    final Collection submodules;

    DeactivateSubmoduleTask( ActionEnvironment owner, Collection submodules ) {
        this.owner = owner;
        this.submodules = submodules;
    }

    @Override
    protected void run() {
        TaskOptions options = new TaskOptions( "Deactivate Submodule" );
        owner.getTaskRunner().run( new DeactivateSubmodulesOperation( submodules ), options );
    }
}
