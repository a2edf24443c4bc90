/*
 * Table command that empties the owning panel's filter field when its bound key stroke fires.
 */
package norterex;

class ClearFilterAction extends Command {

    final RepoFilterPanel panel;

    ClearFilterAction(RepoFilterPanel panel) {
        super();
        this.panel = panel;
        setKeyStroke(KeyStroke.of(Modifiers.PRIMARY, 70));
    }

    @Override
    protected void clearFilter() {
        panel.filterField.clear();
    }
}
