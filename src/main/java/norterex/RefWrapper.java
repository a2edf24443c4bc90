/*
 * Adapts a ConsentStore as an LLM source. Availability is the remote flag given at construction,
 * and getLlm rejects a null store with IllegalStateException.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class RefWrapper implements LlmSource {
    final ConsentStore ref;
    final boolean remote;

    RefWrapper(ConsentStore ref, boolean remote) {
        this.ref = ref;
        this.remote = remote;
    }

    @Override
    public @NotNull ConsentStore getLlm() {
        ConsentStore ref = this.ref;
        if (ref == null) {
            throw new IllegalStateException();
        }
        return ref;
    }

    @Override
    public boolean isAvailable() {
        return remote;
    }
}
