/*
 * Command behind the 'Generate Token' button: each execution opens a new token-generation dialog,
 * passing on the callback, proxy settings, executor, services and UI context it was built with.
 */
package norterex;

import java.util.concurrent.Executor;

import org.jetbrains.annotations.NotNull;

final class GenerateTokenAction2 extends Command {
    private final TokenCallback callback;
    private final ProxySettings context;
    private final Executor executor;
    private final ServiceRegistry services;
    private final UiContext progress;

    public GenerateTokenAction2(
        @NotNull final TokenCallback callback,
        @NotNull final ProxySettings context,
        @NotNull final Executor executor,
        @NotNull final ServiceRegistry services,
        @NotNull final UiContext progress) {
        this.callback = callback;
        this.context = context;
        this.executor = executor;
        this.services = services;
        this.progress = progress;
        // The text set here is the button's caption.
        this.setText("Generate Token");
    }

    @Override
    protected void execute() {
        new GenerateTokenPage(this.callback, this.context, this.executor, this.services, this.progress).open(Gravity.DEFAULT);
    }
}
