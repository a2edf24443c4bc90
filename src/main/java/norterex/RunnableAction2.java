package norterex;

class RunnableAction2 extends Command {
    final AiRewordingPanel owner;

    RunnableAction2(AiRewordingPanel owner) {
        this.owner = owner;
        super();
    }

    @Override
    protected void onAction() {
        this.owner.onChange.run();
    }
}
