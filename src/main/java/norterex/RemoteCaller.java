/*
 * Issues REST fetches against one base URL, joining each sub path by plain concatenation and
 * building a new REST client from the context on every call.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class RemoteCaller {
    @NotNull
    private final String baseUrl;
    @NotNull
    private final ConnectionContext client;

    public RemoteCaller(
        @NotNull final String baseUrl,
        @NotNull final ConnectionContext client) {
        super();
        this.baseUrl = baseUrl;
        this.client = client;
    }

    public Object call(@NotNull final String subUrl, @Nullable final Class result) {
        return client.createClient().fetch(baseUrl + subUrl, result);
    }
}
