/*
 * Background task that connects the repository to a remote and then shows a success notice telling
 * the user they can now pull and push.
 */
package norterex;

class AddRemoteCallback extends BackgroundTask
{

    final PushEnvironment context;
    final Model branch;

    AddRemoteCallback(PushNoRemoteAction action, PushEnvironment context, Model branch)
    {

        this.context = context;
        this.branch = branch;
    }

    @Override
    protected void run()
    {

        // addRemote hands back the UI context that the success notice is shown with.
        this.context.addRemote(this.branch, ui -> NoticeDialogs.showNoticeWithArgs("stdPushNoRemoteSuccess", "Push",
                "Remote has been added now.",

                "The repository has been connected to a remote. You may now Pull for incoming commits and finally Push your changes.",

                false, ui
        ));
    }
}
