package norterex;

import java.io.BufferedReader;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.util.List;
import java.util.Map;

import lombok.SneakyThrows;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * Superclass for chat clients that stream their answer as {@code data: } lines.
 * <p>
 * Handles JSON payload composition and processing.
 */
abstract class AbstractChatClient<S> extends AbstractLlmConnection {
  @NotNull private final URI endpoint;
  @NotNull private final String model;
  @NotNull private final Map<String, Object> extraParams;

  @NotNull private final LlmSession credentials;

  /** Sets a provider-specific authorization header on the outgoing request. */
  protected abstract void setAuthHeader(@NotNull String token, HttpURLConnection connection);

  /** Returns the provider's error message from an error payload, or {@code null} if none. */
  protected abstract @Nullable String extractError(JSONObject event);

  /**
   * Created once per send and passed to every processEvent call of that stream. May be null when a
   * provider keeps no per-stream state.
   */
  protected abstract @Nullable Object createState();

  /** Handles one streamed event; returns {@code false} to stop reading the stream. */
  @SuppressWarnings("SameReturnValue")
  protected abstract boolean processEvent(JSONObject event,
                                          @NotNull TokenSink sink,
                                          @Nullable Object state) throws IOException;

  protected AbstractChatClient(@NotNull URI endpoint,
                               @NotNull String model,
                               @NotNull LlmSession credentials,
                               @NotNull Map<String, Object> extraParams,
                               @NotNull AiLogWriter writer) {
    super(writer);
    this.endpoint = endpoint;
    this.model = model;
    this.extraParams = extraParams;
    this.credentials = credentials;
  }

  /**
   * Lets a subclass add provider-specific fields to the request payload.
   * Invoked once after the standard fields are set and before the extra parameters are applied.
   */
  protected void customizePayload(@NotNull JSONObject payload) {
  }

  /**
   * Provider-specific key of the request payload that holds the conversation.
   *
   * @return the name of key of {@code payload}.
   */
  protected String getPayloadKey() {
    return "messages";
  }

  @Override
  @SneakyThrows
  @SuppressWarnings("DataFlowIssue")
  public final void send(@NotNull RepoRef repo,
                         @NotNull String prompt,
                         @NotNull TokenSink sink) {
    JSONObject userMessage = new JSONObject();
    userMessage.put("role", "user");
    userMessage.put("content", prompt);

    JSONArray messages = new JSONArray();
    messages.add(userMessage);
    JSONObject payload = new JSONObject();
    payload.put("model", this.model);
    payload.put(getPayloadKey(), messages);
    payload.put("stream", true);

    customizePayload(payload);

    // Apply the extra parameters (may override sub-class set values...).
    for (String dotKey : this.extraParams.keySet()) {
      // dotKey = 'provider.options.foo' -> segments = [provider, options, foo]
      List<String> segments = StringUtil.split(dotKey, ".", false);

      Object value = this.extraParams.get(dotKey);

      JSONObject node = payload;
      // Every segment but the last names a nested object. A key without dots gives an empty path,
      // so 'temperature' is put directly into the payload.
      List<String> path = segments.subList(0, segments.size() - 1);
      for (String segment : path) {
        // Missing intermediate objects are created. An existing value that is not an object, such
        // as the "model" string for 'model.x', is never replaced; an IOException is thrown
        // instead.
        Object current = node.computeIfAbsent(segment, k -> new JSONObject());
        if (current instanceof JSONObject next) {
          node = next;
        }
        else {
          throw new IOException("Can't add parameter '" + dotKey + "' to non-object '" + segment + "' (type is " + current.getClass().getName() + ")");
        }
      }
      // Extras are applied after customizePayload, so the last segment overwrites any standard or
      // subclass value at that place.
      node.put(segments.getLast(), value);
    }

    // The handle stays open until a response stream is available. On a 401 it is passed back to
    // the session together with the provider's message.
    final SessionHandle handle = this.credentials.open(repo);
    postJson(this.endpoint,
             payload,
             connection -> {
               try {
                 // An IllegalArgumentException from the header setter is rethrown as an
                 // IOException.
                 setAuthHeader(handle.getLabel(), connection);
               }
               catch (IllegalArgumentException e) {
                 throw new IOException(e);
               }
             },
             (body, status) -> {
               try {
                 String error = null;
                 // An empty error body yields a null message, and a body that fails to parse also
                 // yields null instead of an exception.
                 if (body.length() > 0) {
                   error = extractError(parseJson(body));
                 }
                 // Only a 401 reports to the session, and the error text may be null.
                 if (status == HttpURLConnection.HTTP_UNAUTHORIZED) {
                   this.credentials.write(handle, error);
                 }
                 return error;
               }
               catch (IOException ignored) {
                 return null;
               }
             },
             input -> {
               BufferedReader reader = (BufferedReader)input;
               // Closed before any event is read, so it is released even if processing the events
               // later throws.
               this.credentials.close(handle);

               Object state = createState();
               for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                 // Lines without the "data: " prefix, such as blank separators or other SSE
                 // fields, are skipped.
                 if (line.startsWith("data: ")) {
                   String payloadString = line.substring("data: ".length());
                   // "[DONE]" is not JSON, so it must be checked before parseJson.
                   if (payloadString.equals("[DONE]")) {
                     break;
                   }
                   if (!processEvent(parseJson(payloadString), sink, state)) {
                     break;
                   }
                 }
               }
             });
  }
}
