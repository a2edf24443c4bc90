/*
 * Command that runs its owner panel's onChange callback when triggered.
 */
package norterex;

class RunnableAction2 extends Command {
    final AiRewordingPanel owner;

    RunnableAction2(AiRewordingPanel owner) {
        super();
        this.owner = owner;
    }

    @Override
    protected void onAction() {
        this.owner.onChange.run();
    }
}
