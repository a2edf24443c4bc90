/*
 * Forwards separators and items collected by a menu contributor straight to the wrapped
 * MenuCallback, in the order they arrive.
 */
package norterex;

class CallbackAdapter extends AbstractMenuCollector{
  final MenuCallback callback;

  CallbackAdapter(final AbstractRefListView view, final MenuCallback callback) {
    this.callback = callback;
  }

  @Override
  public void appendSeparator() {
    callback.addSeparator();
  }

  @Override
  public void appendItem(final Command command) {
    callback.addItem(command);
  }
}
