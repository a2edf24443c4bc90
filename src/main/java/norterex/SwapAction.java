/*
 * Exchanges the owning dialog's two sides and redraws its fields, so each press reverses the diff
 * direction.
 */
package norterex;

class SwapAction extends Command {
  final DiffDirectionDialog owner;

  SwapAction(DiffDirectionDialog owner, String text) {
    super(text);
    this.owner = owner;
  }

  @Override
  protected void performAction() {
    ApiPair help = owner.firstSide;
    owner.firstSide = owner.secondSide;
    owner.secondSide = help;
    owner.refreshFields();
  }
}
