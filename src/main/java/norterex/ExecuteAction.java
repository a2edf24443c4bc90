package norterex;

class ExecuteAction extends BackgroundTask {

    final UiContext target;
    final MainFrameController owner;

    ExecuteAction(MainFrameController owner, UiContext target) {
        this.owner = owner;
        this.target = target;
    }

    @Override
    protected void runAction() {
        this.owner.context.getRegistry().register(RepoKind.EXECUTABLE, this.target);
    }
}
