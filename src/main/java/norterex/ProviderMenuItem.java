/*
 * Radio-style checkable menu entry for choosing a provider. The two factory entries are
 * placeholders: they start checked, carry fixed labels and have an empty action, so choosing them
 * does nothing. The public constructor labels the entry with the site's name and runs the given
 * action when triggered.
 */
package norterex;

public class ProviderMenuItem extends Command {
    private final Runnable action;

    public static ProviderMenuItem createMultipleProvidersItem() {
        return new ProviderMenuItem("Multiple Selected Providers", true);
    }

    public static ProviderMenuItem createNoProviderItem() {
        return new ProviderMenuItem("No Provider", true);
    }

    private ProviderMenuItem(String label, boolean selected) {
        super(label);
        this.setCheckable(true);
        this.setRadio(true);
        this.setChecked(selected);
        this.action = () -> {
        };
    }

    public ProviderMenuItem(Runnable action, boolean selected, ProviderSite site) {
        super(site.getName());
        this.setCheckable(true);
        this.setRadio(true);
        this.setChecked(selected);
        this.action = action;
    }

    @Override
    protected void runAction() {
        this.action.run();
    }
}
