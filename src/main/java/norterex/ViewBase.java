package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A view of a repository window: created once in its host, which places its main control.
 */
public abstract class ViewBase {
    @NotNull
    private final ViewTitle title;
    @NotNull
    private final ViewModel viewModel;
    @Nullable
    private final ConfigStore settings;
    @NotNull
    private final ViewHost host;
    @Nullable
    private Control control;

    protected ViewBase(@NotNull ViewTitle title, @NotNull ViewModel viewModel, @Nullable ConfigStore settings, @NotNull ViewHost host) {
        this.title = title;
        this.viewModel = viewModel;
        this.settings = settings;
        this.host = host;
    }

    /** Creates the controls of the view; the second of the pair is its main control. */
    protected abstract ApiPair createContents(@NotNull Composite parent);

    @NotNull
    public Control create() {
        if (control == null) {
            control = (Control) createContents(host.getParent()).second;
            host.layout(builder -> {
            }, control);
        }
        return control;
    }

    public boolean isDisposed() {
        return control != null && control.isDisposed();
    }

    /** Paints the view again after what it shows has changed. */
    public void refreshView() {
        if (control != null && !control.isDisposed()) {
            control.redraw();
        }
    }

    @NotNull
    public ViewTitle getTitle() {
        return title;
    }

    @NotNull
    public ViewModel getViewModel() {
        return viewModel;
    }

    @Nullable
    public ConfigStore getSettings() {
        return settings;
    }
}
