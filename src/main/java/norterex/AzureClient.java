/*
 * Talks to the Azure DevOps REST API over HttpURLConnection: every call builds its address with
 * url(), goes through send(), which sets the Accept and Authorization headers, and has its JSON
 * answer parsed by read(). Static methods resolve an account's token and read the signed-in user's
 * profile and organizations through a client bound to the profile endpoint with no organization.
 * forRepository hands out RepositoryApi instances that share the outer client's connection
 * factory, token and endpoint, and map JSON pull requests and comment threads to the application's
 * model, packing thread and comment ids into one long. Answers with status 400 or more become
 * IOExceptions, and a 401 first runs the authentication-failure callback.
 */
package norterex;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

/**
 * A client of the Azure DevOps REST API (version 7.0) for one organization (none on a server), authenticated by the
 * account's token: a personal access token by Basic authentication, an OAuth token as bearer.
 */
public final class AzureClient {
    /**
     * Logs each request's method, address and status at debug level.
     */
    private static final Logger LOG = LoggerFactory.getLogger("norterex.azure.api");
    /**
     * Appended to every address by url(), either as the first query parameter or after an existing
     * query.
     */
    private static final String API_VERSION = "api-version=7.0";
    /**
     * Page size for pull request listing and the unit of the thread cap in readComments; a page
     * shorter than this ends paging.
     */
    private static final int PAGE_SIZE = 100;

    /** The id of the application registered at Azure DevOps for browser sign-in; none unless set. */
    public static final String CLIENT_ID = System.getProperty("norterex.azure.clientId", "");
    /** The scopes asked for at browser sign-in, comma separated; none for the default. */
    public static final String SCOPES = System.getProperty("norterex.azure.scopes", "");
    /**
     * The redirect address of browser sign-in, read from a system property with a local default.
     */
    public static final String REDIRECT_URI = System.getProperty("norterex.azure.redirectUri", "http://localhost/norterex/azure-sign-in");

    /**
     * Prefixes every API path; when it is empty, as on a server or in the profile client, url()
     * adds no organization segment.
     */
    @NotNull
    private final HostName organization;
    @NotNull
    private final ServerEndpoint endpoint;
    @NotNull
    private final UserInfo user;
    @Nullable
    private final ObjectIdFactory idFactory;
    @NotNull
    private final UrlConnectionFactory connectionFactory;
    @Nullable
    private final Runnable onAuthenticationFailure;

    /**
     * @param organization            the organization, empty on a server
     * @param idFactory               parses the commit ids of pull requests; none when no repository API is asked for
     * @param context                 connects through the proxy; none to connect directly
     * @param onAuthenticationFailure run when Azure DevOps refuses the token
     */
    public AzureClient(@NotNull HostName organization, @NotNull ServerEndpoint endpoint, @NotNull UserInfo user, @Nullable ObjectIdFactory idFactory,
                       @Nullable ConnectionContext context, @Nullable ServiceRegistry services, @Nullable UiContext uiContext,
                       @Nullable Runnable onAuthenticationFailure) {
        this.organization = organization;
        this.endpoint = endpoint;
        this.user = user;
        this.idFactory = idFactory;
        // Without a connection context each URL is opened directly by URL.openConnection.
        this.connectionFactory = context != null ? context.createConnectionFactory() : URL::openConnection;
        this.onAuthenticationFailure = onAuthenticationFailure;
    }

    /** The token of an account: the personal access token the user entered, else the OAuth token it signed in with. */
    @NotNull
    public static UserInfo fetchUser(@NotNull AzureAccount account, @Nullable ServiceRegistry services, @Nullable ConnectionContext context,
                                     @Nullable UiContext uiContext, @Nullable Runnable storeSite) throws IOException {
        // A personal access token entered by the user wins over any cached sign-in token, whatever
        // the cached token's state.
        final String manualToken = account.getManualAccessToken();
        if (manualToken != null) {
            return new UserInfo(manualToken);
        }
        final CachedToken cached = account.getCachedClient();
        // A cached token counts as valid when it has no expiry (expiresAt zero or less) or its
        // expiry, in epoch milliseconds, lies after now; e.g. expiresAt 0 passes, a time one
        // second ago fails.
        if (cached != null && cached.getToken() != null && (cached.getExpiresAt() <= 0 || cached.getExpiresAt() > System.currentTimeMillis())) {
            return new UserInfo(cached.getToken());
        }
        // An expired or empty cached token is removed, and the account stored again, only when a
        // store callback is given; without one the account keeps it and the call still fails
        // below.
        if (cached != null && storeSite != null) {
            account.removeCachedClient();
            storeSite.run();
        }
        throw new IOException("The Azure DevOps account '" + account.getValue() + "' has no valid access token. "
                              + "Please sign in again or enter a personal access token in the Preferences.");
    }

    /** The profile of the token's user: the first organization, the user's name and all organizations the user is a member of. */
    @NotNull
    public static CommentBundle fetchProfile(@NotNull String token, @Nullable ServiceRegistry services, @Nullable ConnectionContext context,
                                             @Nullable UiContext uiContext) throws IOException {
        final AzureClient client = profileClient(token, context, uiContext);
        final JSONObject profile = client.fetchProfile();
        final List<String> accounts = client.fetchAccounts(profile);
        final String email = string(profile, "emailAddress");
        // The first organization becomes the default, or null when the user has none; the user's
        // name is the e-mail address, else the display name when no address is set.
        return new CommentBundle(accounts.isEmpty() ? null : accounts.get(0), email.isEmpty() ? string(profile, "displayName") : email, accounts);
    }

    /** The names of the organizations the token's user is a member of. */
    @NotNull
    public static List<String> fetchAccounts(@NotNull String token, @Nullable ServiceRegistry services, @Nullable ConnectionContext context,
                                             @Nullable UiContext uiContext) throws IOException {
        // The profile is read first because the accounts query needs the profile's id as member
        // id.
        final AzureClient client = profileClient(token, context, uiContext);
        return client.fetchAccounts(client.fetchProfile());
    }

    /** The names of the organizations the user of a signed-in token is a member of. */
    @NotNull
    public static List<String> fetchAccounts(@NotNull TokenResult token, @Nullable ServiceRegistry services, @Nullable ConnectionContext context,
                                             @Nullable UiContext uiContext) throws IOException {
        return fetchAccounts(token.getToken(), services, context, uiContext);
    }

    /** The access token and the token to read the accounts with, for the code the browser sign-in showed. */
    @NotNull
    public static ApiPair<String, String> requestToken(@NotNull String code, @Nullable ServiceRegistry services, @Nullable ConnectionContext context,
                                                       @Nullable UiContext uiContext) throws IOException {
        return OAuthSignIn.requestAzureToken(code);
    }

    @NotNull
    private static AzureClient profileClient(@NotNull String token, @Nullable ConnectionContext context, @Nullable UiContext uiContext) {
        // The profile client has an empty organization and the endpoint of
        // AzureConfiguration.vsspsUrl, so its addresses carry no organization, and it has no id
        // factory, so forRepository must not be called on it.
        return new AzureClient(new HostName(""), ServerEndpoint.create(AzureConfiguration.vsspsUrl, null, null, null, UrlScheme.HTTPS),
                               new UserInfo(token), null, context, null, uiContext, null);
    }

    @NotNull
    private JSONObject fetchProfile() throws IOException {
        // An empty body reads as null and, like an array, fails the pattern, so any answer other
        // than a JSON object throws.
        if (!(request(url(null, "profile/profiles/me")) instanceof JSONObject profile)) {
            throw new IOException("Unexpected answer of Azure DevOps: no profile.");
        }
        return profile;
    }

    @NotNull
    private List<String> fetchAccounts(@NotNull JSONObject profile) throws IOException {
        final List<String> accounts = new ArrayList<>();
        // The profile's id is the member id; a missing id sends an empty member id, and entries
        // without an accountName add an empty string.
        for (JSONObject account : getValues(null, "accounts?memberId=" + encode(string(profile, "id")))) {
            accounts.add(string(account, "accountName"));
        }
        return accounts;
    }

    /** The web URL of a repository. */
    @NotNull
    public String getRepositoryUrl(@NotNull AzureRepoId repoId) {
        return endpoint.getRepositoryRoot(repoId).toString();
    }

    /** The API of a repository of the organization. */
    @NotNull
    public AzureRepositoryApi forRepository(@NotNull AzureRepoId repoId) {
        // Throws NullPointerException when the client was built without an id factory, since pull
        // request commit ids cannot be parsed without one.
        return new RepositoryApi(repoId, Objects.requireNonNull(idFactory));
    }

    /** The values of a list resource below the API root of a project (or of the organization for none). */
    @NotNull
    List<JSONObject> getValues(@Nullable String project, @NotNull String resource) throws IOException {
        final Object answer = request(url(project, resource));
        final List<JSONObject> values = new ArrayList<>();
        // Answers that are not an object with a value array, empty bodies included, give an empty
        // list; non-object entries in the array are dropped.
        if (answer instanceof JSONObject json && json.get("value") instanceof JSONArray array) {
            for (Object value : array) {
                if (value instanceof JSONObject object) {
                    values.add(object);
                }
            }
        }
        return values;
    }

    @NotNull
    private String url(@Nullable String project, @NotNull String resource) {
        // Builds the path prefix: organization org with project My Project gives org/My%20Project,
        // a server with no organization gives My%20Project, and no project leaves org alone.
        String prefix = organization.getValue();
        if (project != null) {
            prefix = prefix.isEmpty() ? encode(project) : prefix + "/" + encode(project);
        }
        // An empty prefix is passed as null so the endpoint gives its bare API root.
        final String root = endpoint.getApiRoot(prefix.isEmpty() ? null : prefix).toString();
        // The api-version parameter is joined with & when the resource already has a query, e.g.
        // accounts?memberId=x becomes accounts?memberId=x&api-version=7.0.
        return root + "/" + resource + (resource.contains("?") ? "&" : "?") + API_VERSION;
    }

    @NotNull
    private static String encode(@NotNull String segment) {
        // URLEncoder encodes for HTML forms and turns spaces into +, which a path keeps literally,
        // so each + is replaced by %20; a literal + was already encoded as %2B.
        return URLEncoder.encode(segment, StandardCharsets.UTF_8).replace("+", "%20");
    }

    @Nullable
    private Object request(@NotNull String address) throws IOException {
        return send("GET", address, null);
    }

    /** Sends a request, with a JSON body unless {@code body} is null; PATCH and DELETE go as POST with a method override. */
    @Nullable
    private Object send(@NotNull String method, @NotNull String address, @Nullable JSONObject body) throws IOException {
        // Every request opens a new connection through the factory, so the context's proxy applies
        // to each call.
        final URLConnection urlConnection = connectionFactory.openConnection(URI.create(address).toURL());
        // Only an HttpURLConnection can carry the method, headers and status code used below.
        if (!(urlConnection instanceof HttpURLConnection connection)) {
            throw new IOException("Not an HTTP URL: " + address);
        }
        final String token = user.getToken();
        connection.setRequestProperty("Accept", "application/json");
        // Tokens containing a dot go as bearer tokens; any other token is taken as a personal
        // access token and sent as Basic credentials with an empty user name, the Base64 of a
        // colon followed by the token.
        connection.setRequestProperty("Authorization", token.contains(".")
            ? "Bearer " + token
            : "Basic " + Base64.getEncoder().encodeToString((":" + token).getBytes(StandardCharsets.UTF_8)));
        // GET sends no body; every other method writes one.
        if (!method.equals("GET")) {
            // HttpURLConnection rejects PATCH in setRequestMethod; here every non-GET method goes
            // as POST, and any method other than POST is named in X-HTTP-Method-Override.
            connection.setRequestMethod("POST");
            if (!method.equals("POST")) {
                connection.setRequestProperty("X-HTTP-Method-Override", method);
            }
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            // A null body is sent as an empty JSON object, so DELETE also carries {}.
            try (var out = connection.getOutputStream()) {
                out.write((body != null ? body.toJSONString() : "{}").getBytes(StandardCharsets.UTF_8));
            }
        }
        // getResponseCode completes the request and waits for the status, so it must come after
        // the body is written.
        final int status = connection.getResponseCode();
        LOG.debug(method + " " + address + " -> " + status);
        // A 401 runs the failure callback, then falls through to the error branch and still
        // throws.
        if (status == HttpURLConnection.HTTP_UNAUTHORIZED && onAuthenticationFailure != null) {
            onAuthenticationFailure.run();
        }
        if (status >= 400) {
            // An error body that parses to an object lends its message field; an empty body leaves
            // only the status and the URL path in the exception text.
            final Object error = read(connection.getErrorStream());
            final Object message = error instanceof JSONObject json ? json.get("message") : null;
            throw new IOException("Azure DevOps answered " + status + (message != null ? ": " + message : "") + " (" + connection.getURL().getPath() + ")");
        }
        // May return null for an empty body, which callers treat as a missing answer.
        return read(connection.getInputStream());
    }

    @Nullable
    private static Object read(@Nullable InputStream stream) throws IOException {
        // getErrorStream returns null when there is no error body, so null means no answer.
        if (stream == null) {
            return null;
        }
        try (Reader reader = new InputStreamReader(stream, StandardCharsets.UTF_8)) {
            final StringBuilder text = new StringBuilder();
            final char[] buffer = new char[8192];
            for (int count; (count = reader.read(buffer)) != -1; ) {
                text.append(buffer, 0, count);
            }
            // Blank text gives null instead of a parse error; anything else must be valid JSON and
            // may be an object, array or scalar.
            return text.toString().isBlank() ? null : new JSONParser().parse(text.toString());
        } catch (ParseException e) {
            throw new IOException("Invalid answer of Azure DevOps: " + e.getMessage(), e);
        }
    }

    @NotNull
    private static String string(@NotNull JSONObject json, @NotNull String path) {
        // Walks a slash-separated path through nested objects, e.g. forkSource/repository/name
        // reads name inside repository inside forkSource; once a step is missing or not an object
        // every later step yields null.
        Object value = json;
        for (String key : path.split("/")) {
            value = value instanceof JSONObject object ? object.get(key) : null;
        }
        // Missing or non-string values become an empty string, which callers use as the not-set
        // marker.
        return value instanceof String text ? text : "";
    }

    private static long number(@NotNull JSONObject json, @NotNull String key) {
        // Any Number is accepted; a missing or non-numeric value gives 0, which readComments uses
        // as the no-parent value.
        return json.get(key) instanceof Number number ? number.longValue() : 0;
    }

    @NotNull
    private static Date date(@NotNull String text) {
        // An empty text maps to the epoch; other text must be an ISO-8601 instant, else
        // Instant.parse throws DateTimeParseException.
        return text.isEmpty() ? new Date(0) : Date.from(Instant.parse(text));
    }

    @NotNull
    private static AuthorIdentity author(@NotNull JSONObject json, @NotNull String key) {
        // The display name is passed both first and third, with uniqueName between; missing fields
        // give empty strings.
        final String name = string(json, key + "/displayName");
        return new AuthorIdentity(name, string(json, key + "/uniqueName"), name);
    }

    /**
     * Bound to one repository; it calls the outer client's url, request and send, so it shares its
     * token, endpoint and failure callback.
     */
    private final class RepositoryApi implements AzureRepositoryApi {
        @NotNull
        private final AzureRepoId repoId;
        @NotNull
        private final ObjectIdFactory idFactory;

        private RepositoryApi(@NotNull AzureRepoId repoId, @NotNull ObjectIdFactory idFactory) {
            this.repoId = repoId;
            this.idFactory = idFactory;
        }

        @NotNull
        @Override
        public AzureRepoId getRepoId() {
            return repoId;
        }

        @NotNull
        private String resource(@NotNull String path) {
            // The repository segment is repoId.getHost(), encoded; an empty path addresses the
            // repository resource itself.
            return "git/repositories/" + encode(repoId.getHost()) + (path.isEmpty() ? "" : "/" + path);
        }

        @NotNull
        @Override
        public RepoHandle readRepositoryInfo() throws IOException {
            // The repository resource sits below the project, so the project slug goes into url().
            final Object answer = request(url(repoId.getProjectSlug(), resource("")));
            if (!(answer instanceof JSONObject json)) {
                throw new IOException("Unexpected answer of Azure DevOps for repository '" + repoId + "'.");
            }
            // A fork names its parent in parentRepository; without that name the repository has no
            // parent, and a parent is built within the same organization.
            final String parentName = string(json, "parentRepository/name");
            final AzureRepoId parent = parentName.isEmpty() ? null
                : new AzureRepoId(organization, string(json, "parentRepository/project/name"), parentName);
            final String webUrl = string(json, "webUrl");
            // Falls back to the endpoint's repository root when the answer has no webUrl.
            return new RepoHandle(repoId, string(json, "name"), webUrl.isEmpty() ? endpoint.getRepositoryRoot(repoId) : Location.parse(webUrl), parent);
        }

        @Nullable
        @Override
        public Branch readDefaultBranch() throws IOException {
            final Object answer = request(url(repoId.getProjectSlug(), resource("")));
            // A missing answer or an empty defaultBranch gives null, meaning no default.
            final String name = answer instanceof JSONObject json ? string(json, "defaultBranch") : "";
            return name.isEmpty() ? null : Branch.of(name);
        }

        @NotNull
        @Override
        public SiteResult fetchPullRequests(int pageLimit, @Nullable Consumer<List> listener) throws IOException {
            final List pullRequests = new ArrayList();
            // Page n skips n*100 entries, e.g. page 2 asks for $top=100&$skip=200; only active
            // pull requests are listed.
            for (int page = 0; page < pageLimit; page++) {
                final List<JSONObject> values = getValues(repoId.getProjectSlug(), resource("pullrequests?searchCriteria.status=active&$top=" + PAGE_SIZE + "&$skip=" + page * PAGE_SIZE));
                final List pagePullRequests = new ArrayList();
                for (JSONObject value : values) {
                    pagePullRequests.add(toPullRequest(value));
                }
                pullRequests.addAll(pagePullRequests);
                if (listener != null) {
                    // The listener receives each page as soon as it is mapped, before the next
                    // request.
                    listener.accept(pagePullRequests);
                }
                // A short page ends the list and the result is marked complete; e.g. pageLimit 3
                // with 150 active requests stops after page 1 with 150 items.
                if (values.size() < PAGE_SIZE) {
                    return new SiteResult(pullRequests, false);
                }
            }
            // Reached after pageLimit full pages, flagged as possibly having more; a pageLimit of
            // 0 returns an empty list flagged this way.
            return new SiteResult(pullRequests, true);
        }

        @NotNull
        private AzurePullRequest toPullRequest(@NotNull JSONObject json) {
            final long number = number(json, "pullRequestId");
            // A pull request from a fork has its source in the fork's repository, within the same
            // organization; otherwise source and target repository are the same.
            final String forkName = string(json, "forkSource/repository/name");
            final AzureRepoId sourceRepo = forkName.isEmpty() ? repoId
                : new AzureRepoId(organization, string(json, "forkSource/repository/project/name"), forkName);
            final Branch targetBranch = Branch.of(string(json, "targetRefName"));
            final Branch sourceBranch = Branch.of(string(json, "sourceRefName"));
            // Commit ids come from the last merge commits; idFactory.fromString receives an empty
            // string when a field is missing.
            final TargetRef target = new TargetRef(repoId, CloneUrls.of(endpoint.getRepositoryRoot(repoId)), targetBranch,
                targetBranch, new HostedCommit(idFactory.fromString(string(json, "lastMergeTargetCommit/commitId"))));
            final SourceRef source = new SourceRef(sourceRepo, CloneUrls.of(endpoint.getRepositoryRoot(sourceRepo)), sourceBranch,
                sourceBranch, new HostedCommit(idFactory.fromString(string(json, "lastMergeSourceCommit/commitId"))));
            // An empty description maps to null.
            final String description = string(json, "description");
            return new AzurePullRequest(new PullRequestId(repoId, number), target, source, date(string(json, "creationDate")), author(json, "createdBy"),
                string(json, "title"), description.isEmpty() ? null : description, null);
        }

        @NotNull
        @Override
        public CommentBundle readComments(@NotNull AzurePullRequest pullRequest, @Nullable ObjectId headCommit, int pageLimit) throws IOException {
            final List generalComments = new ArrayList();
            final List fileComments = new ArrayList();
            // Without a head commit no comment can be anchored, so no threads are read and the
            // result is empty and not truncated.
            if (headCommit == null) {
                return new CommentBundle(generalComments, fileComments, false);
            }
            // All threads come in one request; pageLimit caps how many are used, not how many are
            // fetched.
            final List<JSONObject> threads = getValues(repoId.getProjectSlug(), resource("pullRequests/" + pullRequest.getNumber() + "/threads"));
            // E.g. pageLimit 2 keeps the first 200 threads and reports truncation when there are
            // more.
            final int maxThreads = pageLimit * PAGE_SIZE;
            for (JSONObject thread : threads.subList(0, Math.min(threads.size(), maxThreads))) {
                // Deleted threads and threads without a comments array are skipped.
                if (Boolean.TRUE.equals(thread.get("isDeleted")) || !(thread.get("comments") instanceof JSONArray comments)) {
                    continue;
                }
                // comment ids count from 1 in each thread
                final long threadId = number(thread, "id") << 16;
                // Comment ids are packed as the thread id shifted left 16 bits OR'd with the
                // comment id, e.g. thread 7, comment 3 gives 458755; reply and commentUrl split
                // them again. A thread without a context becomes a general comment.
                final JSONObject context = thread.get("threadContext") instanceof JSONObject json ? json : new JSONObject();
                final String filePath = string(context, "filePath");
                // Without rightFileStart the thread belongs to the left side and its line comes
                // from leftFileStart.
                final boolean leftSide = context.get("rightFileStart") == null;
                // When the chosen start is missing, line is read from the context itself, which
                // gives 0 when it has no line field.
                final long line = number(context.get(leftSide ? "leftFileStart" : "rightFileStart") instanceof JSONObject start ? start : context, "line");
                final Map<Long, PullRequestComment> byId = new HashMap<>();
                final Map<Long, Integer> depths = new HashMap<>();
                for (Object item : comments) {
                    // Deleted and system comments are left out; replies to them then find no
                    // parent.
                    if (!(item instanceof JSONObject comment) || Boolean.TRUE.equals(comment.get("isDeleted")) || "system".equals(comment.get("commentType"))) {
                        continue;
                    }
                    final long id = threadId | number(comment, "id");
                    // A parentCommentId of 0 marks a thread root; other parents are packed like
                    // the id, within the same thread.
                    final long parentId = number(comment, "parentCommentId") == 0 ? 0 : threadId | number(comment, "parentCommentId");
                    final PullRequestComment parent = byId.get(parentId);
                    // Depth is one more than the parent's; a parent not seen earlier in the array,
                    // or none, gives depth 0, so parents must precede their replies for nesting to
                    // hold.
                    final int depth = parent == null ? 0 : depths.get(parentId) + 1;
                    final Date date = date(string(comment, "publishedDate"));
                    final PullRequestComment entry;
                    // A thread with no file path gives general comments; otherwise each comment
                    // anchors at the file, line and side.
                    if (filePath.isEmpty()) {
                        entry = new RemoteBranchEntry(repoId, id, parentId, depth, headCommit, date, author(comment, "author"), string(comment, "content"), pullRequest, parent);
                        generalComments.add(entry);
                    } else {
                        entry = new VersionedCommitEntry(repoId, id, parentId, depth, headCommit, date, author(comment, "author"),
                            CodeLocation.create(ContextRef.of(filePath), (int) line, leftSide), string(comment, "content"), pullRequest, parent);
                        fileComments.add(entry);
                    }
                    // Recorded so later replies in the same thread find this entry and its depth.
                    byId.put(id, entry);
                    depths.put(id, depth);
                }
            }
            // Truncated only when there were more threads than the cap.
            return new CommentBundle(generalComments, fileComments, threads.size() > maxThreads);
        }

        @Override
        public void addComment(long pullRequest, @Nullable CodeLocation location, @NotNull String text) throws IOException {
            final JSONObject comment = new JSONObject();
            // parentCommentId 0 makes this the thread's first comment.
            comment.put("parentCommentId", 0);
            comment.put("content", text);
            comment.put("commentType", 1);
            final JSONArray comments = new JSONArray();
            comments.add(comment);
            final JSONObject thread = new JSONObject();
            thread.put("comments", comments);
            thread.put("status", 1);
            // Without a location the thread is general; with one, start and end share one
            // position, so the comment covers a single line at offset 1 on the chosen side.
            if (location != null) {
                final JSONObject position = new JSONObject();
                position.put("line", location.getLine());
                position.put("offset", 1);
                final JSONObject context = new JSONObject();
                // The file path is sent with a leading slash.
                context.put("filePath", "/" + location.getFile().getPath());
                // isFromSide selects the left file keys, otherwise the right ones.
                context.put(location.isFromSide() ? "leftFileStart" : "rightFileStart", position);
                context.put(location.isFromSide() ? "leftFileEnd" : "rightFileEnd", position);
                thread.put("threadContext", context);
            }
            send("POST", url(repoId.getProjectSlug(), resource("pullRequests/" + pullRequest + "/threads")), thread);
        }

        @Override
        public void reply(long pullRequest, long commentId, @NotNull String text) throws IOException {
            final JSONObject comment = new JSONObject();
            // The packed id is split: the low 16 bits are the comment id within its thread, the
            // upper bits the thread, e.g. 458755 replies to comment 3 in thread 7.
            comment.put("parentCommentId", commentId & 0xffff);
            comment.put("content", text);
            comment.put("commentType", 1);
            send("POST", url(repoId.getProjectSlug(), resource("pullRequests/" + pullRequest + "/threads/" + (commentId >> 16) + "/comments")), comment);
        }

        @Override
        public void editComment(long pullRequest, long commentId, @NotNull String text) throws IOException {
            final JSONObject comment = new JSONObject();
            comment.put("content", text);
            // Only the content is sent; send turns PATCH into POST with a method override.
            send("PATCH", commentUrl(pullRequest, commentId), comment);
        }

        @Override
        public void deleteComment(long pullRequest, long commentId) throws IOException {
            // DELETE carries an empty JSON object as body.
            send("DELETE", commentUrl(pullRequest, commentId), null);
        }

        @Override
        public void createPullRequest(@NotNull Branch source, @NotNull Branch target, @NotNull String title, @Nullable String description) throws IOException {
            final JSONObject pullRequest = new JSONObject();
            pullRequest.put("sourceRefName", source.getName());
            pullRequest.put("targetRefName", target.getName());
            pullRequest.put("title", title);
            // A missing description is sent as an empty string.
            pullRequest.put("description", description != null ? description : "");
            send("POST", url(repoId.getProjectSlug(), resource("pullRequests")), pullRequest);
        }

        @Override
        public void complete(long pullRequest, @NotNull ObjectId sourceCommit, @Nullable String message, boolean deleteSourceBranch) throws IOException {
            final JSONObject commit = new JSONObject();
            // The completion names the source commit by its id.
            commit.put("commitId", sourceCommit.name());
            final JSONObject options = new JSONObject();
            // Without a message the mergeCommitMessage option is left out.
            if (message != null) {
                options.put("mergeCommitMessage", message);
            }
            options.put("deleteSourceBranch", deleteSourceBranch);
            final JSONObject update = new JSONObject();
            update.put("status", "completed");
            update.put("lastMergeSourceCommit", commit);
            update.put("completionOptions", options);
            // Status completed and the completion options go in one PATCH.
            send("PATCH", url(repoId.getProjectSlug(), resource("pullRequests/" + pullRequest)), update);
        }

        @Override
        public void abandon(long pullRequest) throws IOException {
            final JSONObject update = new JSONObject();
            update.put("status", "abandoned");
            // Abandoning sends only the new status.
            send("PATCH", url(repoId.getProjectSlug(), resource("pullRequests/" + pullRequest)), update);
        }

        @NotNull
        private String commentUrl(long pullRequest, long commentId) {
            // Unpacks the comment id into thread and comment segments, as in reply.
            return url(repoId.getProjectSlug(), resource("pullRequests/" + pullRequest + "/threads/" + (commentId >> 16) + "/comments/" + (commentId & 0xffff)));
        }

        @Nullable
        @Override
        public AzureRepositoryApi forRepository(@NotNull AzureRepoId otherRepoId) {
            // Another repository gets an API only within the same organization, else null; the new
            // instance shares this client's token and id factory.
            return otherRepoId.getHostName().equals(organization) ? new RepositoryApi(otherRepoId, idFactory) : null;
        }
    }
}
