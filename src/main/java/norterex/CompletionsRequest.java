package norterex;

import java.net.URI;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.simple.JSONObject;

/**
 * Client for 'completions' API.
 */
class CompletionsRequest extends OpenAiChatClient {
  /**
   * Requests go to the completions API.
   */
  public CompletionsRequest(@NotNull URI commitMsgServiceUrl, @NotNull LlmSession token,
                            @NotNull String model, @NotNull Map extraBody,
                            @NotNull AiLogWriter aiLog) {

    super(commitMsgServiceUrl, AiApi.completions, token, model, extraBody, aiLog);
  }

  /**
   * Reads the error message from the 'type' and 'message' fields of the error object.
   *
   * @param obj
   *         JSON object of the error field.
   */
  @Override
  @Nullable
  protected String extractError(JSONObject obj) {
    // Both fields are required, otherwise null. For example, type "x" and message "y" give "x: y".
    String type = JsonPaths.get(obj, "type", String.class);
    String message = JsonPaths.get(obj, "message", String.class);

    if (type != null && message != null) {
      return type + ": " + message;
    }
    return null;
  }
}
