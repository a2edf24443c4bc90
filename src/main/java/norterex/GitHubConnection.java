/*
 * Specializes the REST connection for GitHub. It hands three charsets and three media-type strings
 * to the base class and counts each opened request and each error status in the usage statistics.
 * It also reshapes server errors into messages for the user: 502 and 504 become a detailed
 * exception that carries a tuning hint, while every other status goes to the base handler. The
 * base handler may then call handleErrorResponse, which turns the JSON "message" field into an
 * HTTP status exception.
 */
package norterex;

import java.io.IOException;
import java.nio.charset.Charset;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.simple.JSONObject;

class GitHubConnection extends RestConnection {
   /**
    * The charsets are resolved once, when the class is initialized, so a later change to the
    * encoding properties is not picked up by connections created afterwards.
    */
   private static final Charset readCharset = toCharset(new ReadEncodingProp().getValue());
   private static final Charset previewCharset = toCharset(new GitHubWriteEncodingProp().getValue());
   private static final Charset shadowCharset = toCharset(new GitHubAuthEncodingProp().getValue());
   @NotNull
   private final UsageStats usageTracker;

   public GitHubConnection(TlsSettings settings, @NotNull ProgressMonitor monitor, @NotNull UsageStats usageTracker) {
      super(readCharset, previewCharset, shadowCharset, settings, monitor, "application/vnd.github.moondragon+json", "application/vnd.github.mirage-preview+json", "application/vnd.github.shadow-cat-preview+json");
      this.usageTracker = usageTracker;
   }

   @Override
   protected void open(@NotNull String url, @NotNull RequestCallback callback) throws IOException, AzureHttpException {
      super.open(url, callback);
      // Counting happens only after the base open returns, so a request whose open throws is not
      // recorded.
      this.usageTracker.recordInvocation("github.connection.open");
   }

   @Override
   protected boolean handleError(@NotNull String url, @NotNull HttpResponse response, @NotNull IOException exception, @Nullable JSONObject json) throws IOException {
      int statusCode = response.getStatusCode();
      // The status is recorded before branching, so a 504, for example, is counted as
      // "github.connection.error.504" even though it ends in a thrown exception.
      this.usageTracker.recordInvocation("github.connection.error." + statusCode);
      // Both gateway statuses bypass the base handler and always throw, carrying the original
      // message and cause plus the hint below.
      if (statusCode != 502 && statusCode != 504) {
         return super.handleError(url, response, exception, json);
      } else {
         String hint = "Typically, this error occurs when there is a timeout on GitHub's side because the GraphQL query takes too long. Please try modifying the Low-level Properties `github.userQuery.*` under Preferences to see if it resolves the issue. We are currently working on determining appropriate default values. Therefore, if you find a working combination, please inform us at " + AppInfo.getSupportContact() + ".";
         throw new DetailedIOException(exception.getMessage(), hint, exception, "bad-gateway");
      }
   }

   @Override
   protected void handleErrorResponse(int statusCode, JSONObject json, IOException exception) throws HttpStatusException {
      String message = JsonPaths.getTyped(json, "message", String.class);
      // When the body has no string "message", the method returns without throwing, and the caller
      // decides what happens next.
      if (message != null) {
         // A 404 gets two likely causes appended, so the user sees both the server message and the
         // explanation.
         if (statusCode == 404) {
            message = message + "\n\nThis error may be caused by:";
            message = message + "\n";
            message = message + "\n- trying to access a non-existing repository";
            message = message + "\n- trying to access an existing repository for which you do not have permissions";
            message = message + "\n\nAlso refer to the NorteRex documentation, GitHub integration, Possible Problems and Solutions at https://docs.vendor.example/Latest/GitHub-integration.html#possible-problems--solutions.";
         }

         throw HttpStatusException.create(message, exception, statusCode);
      }
   }

}
