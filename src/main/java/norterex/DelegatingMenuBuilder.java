/*
 * Adapts the menu-collector callbacks onto a MenuBuilder, forwarding each separator and item to
 * the wrapped builder unchanged and in call order.
 */
package norterex;

class DelegatingMenuBuilder extends AbstractMenuCollector {
    final MenuBuilder delegate;

    DelegatingMenuBuilder(MenuBuilder builder) {
        super();
        this.delegate = builder;
    }

    @Override
    public void appendSeparator() {
        this.delegate.addSeparator();
    }

    @Override
    public void appendItem(Command item) {
        this.delegate.add(item);
    }
}
