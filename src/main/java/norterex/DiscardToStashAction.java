/*
 * Command behind the stash button: executing it starts the staged-files check on the owning
 * dialog.
 */
package norterex;

class DiscardToStashAction extends Command {
  DiscardToStashAction(final DiscardCommand owner, final String name) {
    super(name);
    this.owner = owner;
  }

  @Override
  protected void execute() {
    owner.stashStagedThenDiscard();
  }
  final DiscardCommand owner;
}
