/*
 * Command that, when performed, cancels the owning clone view's cancel flag, the same flag its
 * task runner was given.
 */
package norterex;

class CancelCloneAction extends Command {
    final CloneProgressView owner;

    CancelCloneAction(CloneProgressView cloneProgressView, String str) {
        super(str);
        this.owner = cloneProgressView;
    }

    @Override
    protected void performAction() {
        this.owner.cancelFlag.cancel();
    }
}
