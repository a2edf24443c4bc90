/*
 * Adapts the shared data-line streaming client to two wire formats, chosen once by apiMode: chat
 * completions and the responses API. The mode picks the endpoint path and the payload key for the
 * conversation. processEvent then routes each parsed event to the matching handler. Completions
 * events need no state. Responses events are checked against a StreamState that createState
 * supplies for each request. It tracks sequence numbers, the single message item and the
 * accumulated text, which is compared with the final response before reading stops.
 */
package norterex;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import lombok.SneakyThrows;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * Streaming client for the chat completions and responses APIs.
 */
class OpenAiChatClient extends AbstractChatClient {
  @NotNull private final AiApi apiMode;

  public static OpenAiChatClient create(@NotNull ConsentStore consent,
                                        @NotNull LlmSession credentials,
                                        @NotNull AiLogWriter writer) {
    // A consent store with no stored mode falls back to chat completions.
    AiApi apiMode = Optional.ofNullable(consent.apiMode()).orElse(AiApi.completions);
    // Responses mode asks the consent store for the responses path; every other mode asks for
    // chat/completions.
    String path = apiMode == AiApi.responses ? "responses" : "chat/completions";
    return new OpenAiChatClient(consent.endpoint(path),
                                apiMode,
                                credentials,
                                consent.model(),
                                consent.extraParams(),
                                writer);
  }

  public OpenAiChatClient(@NotNull URI endpoint,
                          @NotNull AiApi apiMode,
                          @NotNull LlmSession credentials,
                          @NotNull String model,
                          @NotNull Map<String, Object> extraParams,
                          @NotNull AiLogWriter writer) {
    super(endpoint, model, credentials, extraParams, writer);
    this.apiMode = apiMode;
  }

  @Override
  protected void setAuthHeader(@NotNull String token, HttpURLConnection connection) {
    connection.setRequestProperty("Authorization", "Bearer " + token);
  }

  @Override
  protected String getPayloadKey() {
    // The responses API takes the conversation under input, and completions keeps the superclass
    // default of messages.
    return apiMode == AiApi.responses ? "input" : "messages";
  }

  @Override
  protected @Nullable String extractError(JSONObject event) {
    return JsonPaths.find(event, "error/message", String.class);
  }

  protected @Nullable StreamState createStreamState() {
    return new StreamState();
  }

  /**
   * Completions events ignore the state; responses events require it to be non-null.
   */
  protected boolean processEvent(JSONObject event, @NotNull TokenSink sink, @Nullable StreamState state) {
    return switch (apiMode) {
      case completions -> handleCompletionsEvent(event, sink);
      case responses -> handleResponsesEvent(event, sink, Assertions.nonNull(state));
    };
  }

  @SneakyThrows
  private boolean handleResponsesEvent(JSONObject event, @NotNull TokenSink sink, @NotNull StreamState state) {
    // Sequence numbers must run without gaps from zero. lastSequence starts at -1, so the first
    // event must carry 0, and after 5 anything but 6 throws.
    long sequence = JsonPaths.require(event, "sequence_number", Long.class);
    if (sequence != state.lastSequence + 1) {
      throw new IOException("Protocol violation: invalid sequence_number " + sequence + " received " +
                            "(last sequence number was " + state.lastSequence + ")");
    }
    state.lastSequence = sequence;

    String type = JsonPaths.require(event, "type", String.class);
    switch (type) {
      // Only the first item of type message is tracked, by id and output index. Items of other
      // types pass through, and a second message item is rejected.
      case "response.output_item.added" -> {
        JSONObject item = JsonPaths.find(event, "item", JSONObject.class);
        if (item == null) {
          throw new IOException("Protocol violation: 'item' missing for '" + type + "'");
        }
        if (Objects.equals(JsonPaths.find(item, "type", String.class), "message")) {
          if (state.messageItemId == null && state.outputIndex == -1) {
            state.messageItemId = JsonPaths.require(item, "id", String.class);
            state.outputIndex = JsonPaths.require(event, "output_index", Long.class);
          }
          else {
            throw new IOException("Protocol violation: multiple 'message' outputs");
          }
        }
      }
      case "response.output_text.delta" -> {
        String item_id = JsonPaths.find(event, "item_id", String.class);
        // Deltas for any other item are ignored. A delta for the tracked item must match its
        // output index and use content index 0, or the stream is rejected.
        if (item_id != null && state.messageItemId != null && Objects.equals(item_id, state.messageItemId)) {
          Long output_index = JsonPaths.find(event, "output_index", Long.class);
          if (output_index != null && output_index == state.outputIndex) {
            Long content_index = JsonPaths.find(event, "content_index", Long.class);
            if (content_index != null && content_index == 0) {
              String delta = JsonPaths.require(event, "delta", String.class);
              state.text.append(delta);
              sink.accept(delta);
            }
            else {
              throw new IOException("Protocol violation: invalid content_index " +
                                    (content_index != null ? content_index : "<null>") +
                                    " received");
            }
          }
          else {
            throw new IOException("Protocol violation: invalid output_index " +
                                  (output_index != null ? output_index : "<null>") +
                                  " received");
          }
        }
      }
      // Checks the final output: exactly one entry with the tracked id, holding exactly one
      // content part whose text equals the concatenated deltas.
      case "response.completed" -> {
        String id = state.messageItemId;
        if (id == null) {
          throw new IOException("Protocol violation: missing final item_id");
        }
        JSONArray output = JsonPaths.require(event, "response/output", JSONArray.class);
        List<JSONObject> selected = output
          .stream()
          .filter(it -> it instanceof JSONObject item && Objects.equals(id, item.get(("id"))))
          .toList();
        if (selected.size() != 1) {
          throw new IOException("Protocol violation: unexpected final non-unique output for id '" + id + "'");
        }
        JSONArray content = JsonPaths.require(selected.getFirst(), "content", JSONArray.class);
        int size = content.size();
        if (size != 1) {
          throw new IOException("Protocol violation: unexpected final content count " + size);
        }
        String final_text = JsonPaths.require((JSONObject)content.getFirst(), "text", String.class);
        if (!final_text.equals(state.text.toString())) {
          throw new IOException("Protocol violation: final content doesn't equal deltas");
        }
        // Returning false ends the superclass read loop even if more lines follow.
        return false;
      }
      // Unrecognised event types are skipped, but they still count toward the sequence check
      // above.
      default -> {
        return true;
      }
    }
    return true;
  }

  @SneakyThrows
  private boolean handleCompletionsEvent(JSONObject event, @NotNull TokenSink sink) {
    JSONArray choices = JsonPaths.require(event, "choices", JSONArray.class);
    if (choices.isEmpty()) {
      // An event without choices carries no content; keep reading.
      return true;
    }
    // Only single-choice events are handled. Content is forwarded only when delta.content is a
    // string, so deltas without text forward nothing.
    if (choices.size() == 1) {
      JSONObject choice = (JSONObject)choices.getFirst();
      JSONObject delta = JsonPaths.find(choice, "delta", JSONObject.class);
      if (delta != null && delta.get("content") instanceof String content) {
        sink.accept(content);
      }
      // Reading continues while finish_reason is absent; the first choice that carries one ends
      // the stream.
      return JsonPaths.find(choice, "finish_reason", String.class) == null;
    }

    throw new IOException("Unexpected number of 'choices'");
  }

  /**
   * Satisfies the raw superclass signature by casting the state to StreamState and delegating to
   * the typed overload.
   */
  @Override
  protected boolean processEvent(JSONObject event, @NotNull TokenSink sink, @Nullable Object state) {
    return processEvent(event, sink, (StreamState)state);
  }

  /**
   * The superclass calls this before reading each response, so every stream starts from fresh
   * state.
   */
  @Override
  protected @Nullable Object createState() {
    return createStreamState();
  }
}
