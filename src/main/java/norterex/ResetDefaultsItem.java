/*
 * Menu command that resets whichever option set the owning builder last selected to its defaults,
 * then refreshes the builder's menu.
 */
package norterex;

class ResetDefaultsItem extends Command {
  final ViewMenuBuilder owner;

  ResetDefaultsItem(ViewMenuBuilder viewMenu, String label) {
    super(label);
    owner = viewMenu;
  }

  @Override
  protected void execute() {
    owner.options.resetToDefaults();
    owner.refresh();
  }

}
