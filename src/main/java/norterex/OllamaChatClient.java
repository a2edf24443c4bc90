/*
 * Streams a one-prompt chat whose reply arrives as one JSON object per line. It posts the model, a
 * single user message and the stream flag, then reads the reply line by line. Each line's message
 * content goes to the sink until a line reports done. It sends no authorization header and uses
 * the raw error body as the error text.
 */
package norterex;

import java.io.BufferedReader;
import java.net.URI;

import org.jetbrains.annotations.NotNull;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * Streaming chat client for endpoints that answer with one JSON object per line (JSONL).
 *
 * <p>The text arrives in {@code message/content}, and an object with
 * {@code "done": true} terminates the stream.
 */
class OllamaChatClient extends AbstractLlmConnection {
  private final URI endpoint;
  private final String model;

  public OllamaChatClient(@NotNull URI endpoint, @NotNull String model, @NotNull AiLogWriter writer) {
    super(writer);
    this.endpoint = endpoint;
    this.model = model;
  }

  @Override
  public void send(@NotNull RepoRef repo, @NotNull String prompt, @NotNull TokenSink sink) {
    JSONObject message = new JSONObject();
    message.put("role", "user");
    message.put("content", prompt);

    JSONArray messages = new JSONArray();
    messages.add(message);

    JSONObject request = new JSONObject();
    request.put("model", this.model);
    request.put("messages", messages);
    request.put("stream", true);

    // The empty connection hook adds no headers. On an error response, a non-empty body is
    // returned as the message and an empty one as null.
    postJson(this.endpoint,
             request,
             connection -> {},
             (body, status) -> body.length() > 0 ? body : null,
             input -> {
               BufferedReader reader = (BufferedReader) input;
               for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                 JSONObject event = parseJson(line);
                 Boolean done = JsonPaths.find(event, "done", Boolean.class);
                 // The done check runs first, so the loop returns before any content on the
                 // closing object is read.
                 if (Boolean.TRUE.equals(done)) {
                   return;
                 }
                 String content = JsonPaths.find(event, "message/content", String.class);
                 if (content != null) {
                   sink.accept(content);
                 }
               }
             });
  }
}
