/*
 * Filter adapter bound to a FilterPanel. Any owner refresh fires the panel's change notification
 * as a non-user action, and disposal is judged by the panel's host.
 */
package norterex;

class FilterControl extends FilterBase {

  final FilterPanel owner;

  FilterControl(FilterPanel owner, FilterRoot root, FilterPopulator populator) {
    super(root, populator);
    this.owner = owner;
  }

  @Override
  public void refreshOwner(boolean isFiltering) {
    owner.fireChanged(false);
  }

  @Override
  public boolean isDisposed() {
    return owner.host.isDisposed();
  }

}
