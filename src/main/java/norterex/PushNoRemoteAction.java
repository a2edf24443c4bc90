package norterex;

class PushNoRemoteAction extends PushCommandBase
{

    final PushEnvironment uiContext;
    final UiContext monitor;
    final Model branch;

    PushNoRemoteAction(String title, UiContext ui, PushEnvironment uiContext, UiContext monitor, Model branch)
    {

        super(title, ui);
        this.uiContext = uiContext;
        this.monitor = monitor;
        this.branch = branch;
    }


    @Override
    public void run()
    {

        if (this.uiContext == null) {
            super.run();
            return;
        }
        UiContext ui = this.monitor;
        PushEnvironment context = this.uiContext;
        Model model = this.branch;
        UiThread.runOnUiThread(
                () -> (new ConfirmDialog("stdPushNoRemote", "Push", "Can't push without a remote.",
                        "You need to connect this local repository with a remote repository using 'Add Remote' before being able to perform any remote operation.",

                        "Add Remote", false, ui
                ))
                        .onConfirm(new AddRemoteCallback(this, context, model))
        );
    }
}
