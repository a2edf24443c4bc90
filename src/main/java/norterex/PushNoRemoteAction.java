/*
 * Push command that, when given a push environment, asks on the UI thread whether to add a remote
 * and, on confirm, runs AddRemoteCallback with the environment and model; without an environment
 * it behaves as its base command.
 */
package norterex;

class PushNoRemoteAction extends PushCommandBase
{

    final PushEnvironment environment;
    final UiContext uiContext;
    final Model model;

    PushNoRemoteAction(String title, UiContext ui, PushEnvironment environment, UiContext uiContext, Model model)
    {

        super(title, ui);
        this.environment = environment;
        this.uiContext = uiContext;
        this.model = model;
    }


    @Override
    public void run()
    {

        // A null environment, which PushHelper.createPush allows, leaves nothing to add a remote
        // with, so the base run is used.
        if (this.environment == null) {
            super.run();
            return;
        }
        UiContext ui = this.uiContext;
        PushEnvironment context = this.environment;
        Model model = this.model;
        UiThread.runOnUiThread(
                () -> (new ConfirmDialog("stdPushNoRemote", "Push", "Can't push without a remote.",
                        "You need to connect this local repository with a remote repository using 'Add Remote' before being able to perform any remote operation.",

                        "Add Remote", false, ui
                ))
                        .onConfirm(new AddRemoteCallback(this, context, model))
        );
    }
}
