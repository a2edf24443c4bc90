/*
 * Wraps a GitLab REST client scoped to one project, turning JSON responses into domain objects and
 * issuing merge-request writes. Each request path is built as "projects/" plus the project's
 * encoded API path and a resource suffix. Paged reads go through streamProjectResource with a
 * collector handler that fills caller-owned lists. A StopSignal thrown during paging ends the read
 * early, and the partial list is returned, or an empty one for members. Open merge requests are
 * read in two passes: first raw entries are collected, then each referenced project is fetched
 * once and the snapshots are built. Write methods that take a request assert it belongs to this
 * client's project.
 */
package norterex;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Consumer;

import lombok.SneakyThrows;
import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class GitLabProjectClient {
  /**
   * Expects a "T" separator, three-digit milliseconds and an ISO zone designator such as "Z" or
   * "+02:00". The instance is static and shared; parseDate turns its failures into IOException.
   */
  private static final DateFormat isoDateFormat = DateFactory.prepare(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSX"));
  static final Logger log = LoggerFactory.getLogger("norterex.gitlab");

  private final @NotNull String host;
  /**
   * Passed on to every MergeRequestComments built in parseMergeRequest.
   */
  private final @NotNull NoteCreator userCache;
  /**
   * Package-private; converts the "sha" field of a merge request into an ObjectId.
   */
  final @NotNull ObjectIdFactory idFactory;

  private final GitLabProject project;
  private final GitLabApi client;
  private final GitLabAccount auth;

  /**
   * Needs "id" and "path_with_namespace"; the fork parent is parsed only when
   * "forked_from_project" is present, and then its own path_with_namespace is required. The
   * numeric id is narrowed from Long with intValue.
   */
  public static ProjectInfo parseProject(@NotNull JSONObject project,
      @NotNull UrlScheme scheme) {
    int iid = JsonUtil.getRequired(project, "id", Long.class).intValue();

    GitLabProject ref = parseProjectRef(project);
    CloneUrls urls = parseRepoUrls(project);
    JSONObject parent = JsonUtil.getOptional(project, "forked_from_project", JSONObject.class);

    GitLabProject parentRef;
    if(parent != null){
      ContextRef parentPathNS = ContextRef.parse(JsonUtil.getRequired(parent, "path_with_namespace", String.class));
      parentRef = new GitLabProject(parentPathNS);
    } else {
      parentRef = null;
    }

    String defaultHeadBranch = JsonUtil.getOptional(project, "default_branch", String.class);
    // Boolean.TRUE.equals makes a missing field count as false and avoids unboxing a null.
    boolean canMerge = Boolean.TRUE.equals(JsonUtil.getOptional(project, "issues_enabled", Boolean.class));

    // Left null when the JSON has no default_branch.
    Branch defaultBranch = defaultHeadBranch != null ? Branch.fromName(defaultHeadBranch) : null;
    return new ProjectInfo(ref, iid, urls.getUrl(scheme), parentRef, defaultBranch, canMerge);
  }

  public GitLabProjectClient(@NotNull GitLabProject project, @NotNull GitLabApi client, @NotNull GitLabAccount auth, @NotNull String host,
      @NotNull NoteCreator userCache, @NotNull ObjectIdFactory idFactory) {
    this.project = project;
    this.client = client;
    this.auth = auth;
    this.host = host;
    this.userCache = userCache;
    this.idFactory = idFactory;
  }

  public GitLabApi getClient() {
    return client;
  }

  public @NotNull GitLabProject getProject() {
    return this.project;
  }

  public @NotNull String getHost() {
    return this.host;
  }

  /**
   * Returns a new client for another project that shares this one's API client, credentials, host
   * and caches; this instance is unchanged.
   */
  public GitLabProjectClient withProject(@NotNull GitLabRepoId project) {
    return new GitLabProjectClient(GitLabProject.of(project), this.client, this.auth, this.host, this.userCache, this.idFactory);
  }

  public @NotNull ProjectInfo fetchProject() throws IOException {
    // An empty suffix addresses the project resource itself.
    JSONObject resp = (JSONObject) requestResource("", JSONObject.class);

    // The clone URL kept in ProjectInfo follows the scheme configured on the account.
    ProjectInfo result = parseProject(resp, auth.getUrlScheme());
    return result;
  }

  public @NotNull AuthorIdentity fetchUser() {
    // Read from the API root "user" resource rather than under "projects/", so it describes the
    // account behind the client and not this project.
    JSONObject user = client.get("user", JSONObject.class);

    AuthorIdentity result = parseUser(user);
    return result;
  }

  public @NotNull List fetchMembers() throws IOException {
    List result = new ArrayList<>();
    try {
      // ObjectCollector appends to result page by page.
      streamProjectResource("members/all", new ObjectCollector(this, result));
    } catch (final StopSignal s) {
      // A stop discards whatever was collected and returns an immutable empty list instead.
      List s2 = List.of();
      return s2;
    }

    return result;
  }

  public SiteResult fetchProtectedBranches(int projectIid, @NotNull WildcardResolver resolver, @Nullable ItemsListener listener) throws IOException {
    List result = new ArrayList<>();
    try {
      List<NamedValue> names = new ArrayList<>();
      streamProjectResource("protected_branches",
          new ProtectedBranchCollector(this, projectIid, names, listener, result));
      // Runs only after paging ends; each resolved value is wrapped in a RemoteLocation and
      // appended after the entries the collector added.
      result.addAll(resolver.resolveWildcard(names.stream().map(c -> c.value).toList()).stream().map(n -> new RemoteLocation(n))
              .toList());
    } catch (final StopSignal s) {
      // The true flag marks a result cut short by StopSignal.
      return new SiteResult(result, true);
    }
    return new SiteResult(result, false);
  }

  public SiteResult fetchMergeRequests(int projectIid, @Nullable String additionalQuery, @Nullable MergeRequestsReadListener listener) throws IOException {
    String query = "?state=opened";
    if (additionalQuery != null) {
      // Example: additionalQuery "author_id=5" gives "?state=opened&author_id=5". The extra text
      // is appended as given.
      query = query + "&" + additionalQuery;
    }

    final List result = new ArrayList<>();
    try {
      List list = new ArrayList<>();
      streamProjectResource("merge_requests" + query,
          new MergeRequestCollector(this, projectIid, list, listener, result));

      Map repoInfos = buildProjectMap(list);
      for (PagedResponse response : (List<PagedResponse>) list) {
        MergeRequestSnapshot request = this.parseMergeRequest(response, repoInfos);
        // Entries that parseMergeRequest rejects come back as null and are dropped.
        if (request != null) result.add(request);
      }
    } catch (final StopSignal s) {
      // Snapshots built before the stop are kept and flagged as partial.
      return new SiteResult(result, true);
    }
    return new SiteResult(result, false);
  }

  /**
   * StopSignal is not caught here, so a stop raised by the parser reaches the caller.
   */
  public List fetchDiscussions(@NotNull MergeRequestSnapshot request, @NotNull ObjectId oldest, int iid) throws IOException {
    List result = new ArrayList<>();
    streamProjectResource("merge_requests/" + request.getIid() + "/discussions",
        new ReviewNoteParser(this, iid, request, oldest, result));
    return result;
  }

  /**
   * Issues are read with one request for the given project, which may differ from this client's,
   * and the whole list goes to the listener in a single call.
   */
  public void fetchIssues(GitLabProject projectRef, Consumer listener) throws IOException {
    List issues = new ArrayList<>();
    // The response is cast to JSONArray; a non-array response fails with ClassCastException.
    JSONArray resp = (JSONArray) requestProjectResource(projectRef, "issues", JSONArray.class);
    for (Object o : resp) {
      JSONObject issue = (JSONObject) o;
      issues.add(parseIssue(issue));
    }
    listener.accept(issues);
  }

  /**
   * SneakyThrows lets IOException from the lookup and the request escape without a throws clause.
   */
  @SneakyThrows
  public void createMergeRequest(@NotNull GitLabProject targetProject, @NotNull String targetBranch, @NotNull String sourceBranch,
      @NotNull String title, @Nullable String description, @Nullable Integer assigneeId) {
    JSONObject body = new JSONObject();
    if (!Objects.equals(this.project, targetProject)) {
      // Only for a different target project: a temporary client for that project fetches its
      // numeric id, which costs one extra request.
      body.put("target_project_id", new GitLabProjectClient(targetProject, this.client, this.auth, this.host, this.userCache, this.idFactory).fetchProject().getId());
    }
    body.put("source_branch", sourceBranch);
    body.put("target_branch", targetBranch);
    body.put("title", title);
    if (description != null) body.put("description", description);
    // Encodes the source as "namespace:branch", e.g. "team:feature-x".
    body.put("head", this.project.getNamespace() + ":" + sourceBranch);
    body.put("base", targetBranch);
    if (assigneeId != null) body.put("assignee_id", assigneeId);

    // putProjectResource sends the body with client.post and ignores the response.
    putProjectResource("merge_requests", JSONObject.class, body);
  }

  @SneakyThrows
  public void closeMergeRequest(@NotNull MergeRequestSnapshot request) {
    Asserts.isTrue(request.getProjectKey().getProject().equals(this.project));
    JSONObject body = new JSONObject();
    // Closing is a state_event on the request itself; postProjectResource sends it with
    // client.put.
    body.put("state_event", "close");

    postProjectResource("merge_requests/" + request.getIid(), JSONObject.class, body);
  }

  @SneakyThrows
  public void acceptMergeRequest(@NotNull MergeRequestSnapshot request, @NotNull MergeRequestCommits commit, @Nullable String message, boolean removeSourceBranch) {
    Asserts.isTrue(request.getProjectKey().getProject().equals(this.project));
    JSONObject body = new JSONObject();
    // The head commit's SHA is sent so the server merges only that exact commit.
    body.put("sha", commit.getHeadCommit().name());
    body.put("should_remove_source_branch", removeSourceBranch);
    if (message != null) {
      body.put("commit_message", message);
    }

    try {
      postProjectResource("merge_requests/" + request.getIid() + "/merge", JSONObject.class, body);
    } catch (HttpStatusException e) {
      int responseCode = e.getStatusCode();
      if (responseCode == 405) {
        throw new UserException("Branch cannot be merged",
            "There are some conflicts which can't be merged automatically.");
      } else if (responseCode == 406) {
        throw new UserException("Merge request is already merged or closed",
            "Refresh local GitLab information.");
      } else if (responseCode == 409) {
        throw new UserException("Merge request has been changed on the server",
            "Get rid of the Merge Request's Local data, refetch the Merge Request and try again.");
      } else if (responseCode == 401) {
        throw new UserException("No permissions",
                "You don't have permissions to accept this merge request.");
      }
      throw e;
    }
  }

  @SneakyThrows
  public void approveMergeRequest(@NotNull MergeRequestSnapshot request, @NotNull ObjectId sha) {
    Asserts.isTrue(request.getProjectKey().getProject().equals(this.project));

    JSONObject body = new JSONObject();
    body.put("sha", sha.name());

    try {
      putProjectResource("merge_requests/" + request.getIid() + "/approve", JSONObject.class, body);
    } catch (HttpStatusException e) {
      int responseCode = e.getStatusCode();

      if (responseCode == 406) {
        throw new UserException("Merge request is already approved, merged or closed",
                "Refresh local GitLab information.");
      } else if (responseCode == 409) {
        throw new UserException("Merge request has been changed on the server",
                "Get rid of the Merge Request's Local data, refetch the Merge Request and try again.");
      } else if (responseCode == 401) {
        throw new UserException("No permissions",
                "You don't have permissions to accept this merge request.");
      }
      throw e;
    }
  }

  @SneakyThrows
  public void addComment(@NotNull MergeRequestSnapshot request, @NotNull String text) {
    Asserts.isTrue(request.getProjectKey().getProject().equals(this.project));
    JSONObject body = new JSONObject();
    body.put("body", text);

    // Posting to the discussions collection without a position starts a new general thread.
    putProjectResource("merge_requests/" + request.getIid() + "/discussions", JSONObject.class, body);
  }

  @SneakyThrows
  public void addLineComment(@NotNull MergeRequestSnapshot request, @NotNull MergeRequestCommits commit, @NotNull ContextRef path, @Nullable Integer o_line, @Nullable Integer n_line, @NotNull String text) {
    Asserts.isTrue(request.getProjectKey().getProject().equals(this.project));
    // At least one line number is required; passing both is allowed.
    Asserts.isTrue(o_line != null || n_line != null);

    // The request's current diff_refs are fetched so the note is anchored to the commits the
    // server holds now.
    JSONObject info = (JSONObject) this.requestResource("merge_requests/" + request.getRequestId().getIid(), JSONObject.class);
    JSONObject refs = JsonUtil.getRequired(info, "diff_refs", JSONObject.class);
    String baseSha = JsonUtil.getOptional(refs, "base_sha", String.class);
    String headSha = JsonUtil.getRequired(refs, "head_sha", String.class);
    String startSha = JsonUtil.getOptional(refs, "start_sha", String.class);

    // Compares the remote head and base with the local commit data before anything is posted.
    commit.verifyRemoteHeads(headSha, baseSha);

    JSONObject position = new JSONObject();
    // Three cases: a base SHA present puts base and start, with start falling back to base (base
    // "abc" and no start gives start_sha "abc"); only a start SHA puts start and an explicit null
    // base; neither puts neither.
    if (baseSha != null) {
      position.put("base_sha", baseSha);
      position.put("start_sha", startSha != null ? startSha : baseSha);
    } else if (startSha != null) {
      position.put("base_sha", null);
      position.put("start_sha", startSha);
    }
    position.put("head_sha", headSha);
    position.put("position_type", "text");
    // The same path is used for both sides, so the note cannot describe a renamed file.
    position.put("old_path", path.asString());
    position.put("new_path", path.asString());
    // Only the line numbers supplied are added; an absent side is omitted, not sent as null.
    if (o_line != null) position.put("old_line", o_line);
    if (n_line != null) position.put("new_line", n_line);

    JSONObject body = new JSONObject();
    body.put("body", text);
    body.put("position", position);

    putProjectResource("merge_requests/" + request.getIid() + "/discussions", JSONObject.class, body);
  }

  @SneakyThrows
  public void replyToDiscussion(@NotNull MergeRequestSnapshot request, @NotNull String discussion, @NotNull String text) {
    Asserts.isTrue(request.getProjectKey().getProject().equals(this.project));
    JSONObject body = new JSONObject();
    body.put("body", text);

    // The discussion id is inserted into the path as given.
    putProjectResource("merge_requests/" + request.getIid() + "/discussions/" + discussion + "/notes", JSONObject.class, body);
  }

  @SneakyThrows
  public void editNote(@NotNull ProjectEvent comment, @NotNull String new_text) {
    JSONObject body = new JSONObject();
    body.put("body", new_text);

    // Only notes on merge requests can be edited; any other ProjectEvent throws
    // GitRuntimeException.
    if (comment instanceof MergeRequestEvent event) {
      var merge_request = event.getDetails();
      Asserts.isTrue(merge_request.getProjectKey().getProject().equals(this.project));
      // The note is addressed by the request's iid and the numeric part of the event id; the body
      // is sent with client.put.
      postProjectResource("merge_requests/" + merge_request.getRequestId().getIid() + "/notes/" + comment.getId().getNumber(), JSONObject.class, body);
    } else {
      throw new GitRuntimeException();
    }
  }

  public void deleteNote(@NotNull ProjectEvent comment) throws IOException {
    // As in editNote, only MergeRequestEvent notes are handled; others throw GitRuntimeException.
    if (comment instanceof MergeRequestEvent event) {
      var merge_request = event.getDetails();
      Asserts.isTrue(merge_request.getProjectKey().getProject().equals(this.project));
      deleteProjectResource("merge_requests/" + merge_request.getRequestId().getIid() + "/notes/" + comment.getId().getNumber());
    } else {
      throw new GitRuntimeException();
    }
  }

  /**
   * Reads id, body, updated_at and author, all required, and hands them to the factory. The note
   * id is passed twice. The event is appended to newEvents and is also returned.
   */
  final ProjectEvent parseNote(@NotNull JSONObject noteRef, @NotNull MergeRequestSnapshot request, @NotNull CommentFactory lineCommentFactory, @NotNull List newEvents) {
    // JsonUtil returns a Long, which is unboxed to long here.
    long noteIid = (long)JsonUtil.getRequired(noteRef, "id", Long.class);
    String text = JsonUtil.getRequired(noteRef, "body", String.class);
    Date updatedAt = parseDate(JsonUtil.getRequired(noteRef, "updated_at", String.class));
    AuthorIdentity author = parseUser(JsonUtil.getRequired(noteRef, "author", JSONObject.class));
    ProjectEvent e = lineCommentFactory.processComment(this.project, noteIid, noteIid, request, updatedAt, author, text);
    newEvents.add(e);
    return e;
  }

  /**
   * Collects both project ids from each entry (page and perPage, filled by parseMergeRequestRef
   * from project_id and source_project_id) into a set, so duplicates are fetched once. Example:
   * entries (7, 7) and (7, 12) give ids {7, 12} and two requests.
   */
  private @NotNull Map buildProjectMap(List list) throws IOException {
    Set ids = new HashSet<>();
    for (PagedResponse response : (List<PagedResponse>) list) {
      ids.add(response.page);
      ids.add(response.perPage);
    }

    Map repoInfos = new HashMap<>();
    for (int projectIid : (List<Integer>) Lists.toList(ids)) {
      JSONObject sourceProject;
      try {
        sourceProject = client.fetch("projects/" + projectIid, JSONObject.class);
      } catch (HttpStatusException e) {
        log.debug(e.getMessage());
        continue;
      }

      // The returned project must carry the id that was requested.
      Asserts.isTrue(projectIid == JsonUtil.getRequired(sourceProject, "id", Long.class).intValue());
      GitLabProject ref = parseProjectRef(sourceProject);
      CloneUrls urls1 = parseRepoUrls(sourceProject);
      // The value is a CommentBundle of project ref, clone URLs and the raw path_with_namespace,
      // which parseMergeRequest reads back as first, second and third.
      repoInfos.put(projectIid, new CommentBundle(ref, urls1, JsonUtil.getOptional(sourceProject, "path_with_namespace", String.class)));
    }

    return repoInfos;
  }

  private @NotNull NamedValue parseLabel(JSONObject labelRef) {
    String name = JsonUtil.getRequired(labelRef, "name", String.class);
    return new NamedValue(name);
  }

  final @NotNull PagedResponse parseMergeRequestRef(JSONObject json) {
    // project_id is stored first and source_project_id second, together with the raw JSON for the
    // later parse.
    int fromProject = JsonUtil.getRequired(json, "project_id", Long.class).intValue();
    int toProject = JsonUtil.getRequired(json, "source_project_id", Long.class).intValue();
    return new PagedResponse(fromProject, toProject, json);
  }

  /**
   * Returns null, with a debug log, for any entry it rejects. It throws ClosedException when a
   * known target project is neither this project nor a project with the same final path segment.
   */
  private @Nullable MergeRequestSnapshot parseMergeRequest(PagedResponse response,
      Map projectInfoMap) {
    JSONObject json = response.json;

    long iid1 = (long) JsonUtil.getRequired(json, "id", Long.class);
    long iid2 = (long) JsonUtil.getRequired(json, "iid", Long.class);
    String title = JsonUtil.getRequired(json, "title", String.class);
    String body = StringUtil.normalize( JsonUtil.getOptional(json, "description", String.class));
    Date updatedAt = parseDate(JsonUtil.getRequired(json, "updated_at", String.class));

    // True only when the state is "opened"; any other state is rejected just below.
    boolean closed = "opened".equals(JsonUtil.getRequired(json, "state", String.class));

    if (!closed) {
      log.debug("Closed merge request #" + iid1 + " encountered.");
      return null;
    }

    // A missing author yields null from parseUser, which rejects the entry.
    AuthorIdentity author = parseUser(JsonUtil.getOptional(json, "author", JSONObject.class));
    if (author == null) {
      log.debug("No 'author'-information found for merge request #" + iid1);
      return null;
    }

    int targetProjectId = (int) (long) JsonUtil.getRequired(json, "project_id", Long.class);
    CommentBundle existingRepoIdAndUrls = (CommentBundle) projectInfoMap.get(targetProjectId);
    if (existingRepoIdAndUrls == null) {
      log.debug("Merge request #" + iid1 + ": target project #" + targetProjectId + " not found (this should not be possible).");
      return null;
    } else {
      GitLabProject p1 = (GitLabProject) existingRepoIdAndUrls.first;
      // A target project other than this one is accepted only if the last segment of its
      // path_with_namespace equals the name of its parsed path. For example, "group/app" passes
      // against a ref whose path name is "app", and anything else throws.
      if (!Objects.equals(p1, this.project)) {
        String newUrl = (String) existingRepoIdAndUrls.third;
        if (newUrl == null || p1 == null || !ContextRef.parse(newUrl)
            .getName().equals(p1.getPath().getName())) {
          throw new ClosedException("repoIdAndUrls.head == repository .2",
              "repoIdAndUrls=" + existingRepoIdAndUrls + ";repository=" + this.project);
        }

        log.debug("Merge request #" + iid1 + ": target project #" + targetProjectId + " returned for new repository location (" + newUrl + ")");
      }
    }

    Branch base = Branch.fromName( JsonUtil.getRequired(json, "target_branch", String.class));
    CloneUrls baseUrls = (CloneUrls) existingRepoIdAndUrls.second;

    Branch head = Branch.fromName(JsonUtil.getRequired(json, "source_branch", String.class));

    String lastSourceSha = JsonUtil.getOptional(json, "sha", String.class);
    // Without a head SHA there is no commit to anchor the snapshot, so the entry is skipped.
    if (lastSourceSha == null) {
      log.debug("Merge request #" + iid1 + ": 'sha' not present.");
      return null;
    }

    ObjectId oldest = idFactory.fromStringChecked(lastSourceSha);

    // The source project may be a fork and must also have been resolved by buildProjectMap.
    var existingHeadProjectId = (int) (long) JsonUtil.getRequired(json, "source_project_id", Long.class);
    CommentBundle existingHeadUrls = (CommentBundle) projectInfoMap.get(existingHeadProjectId);
    if (existingHeadUrls == null) {
      log.debug("Merge request #" + iid1 + ": source project #" + targetProjectId + " not found.");
      return null;
    }

    // Parse reviewer information:
    Set reviewers = new HashSet<>();
    // "reviewers" is required; duplicates collapse in the set according to AuthorIdentity
    // equality.
    JSONArray reviewersJson = JsonUtil.getRequired(json, "reviewers", JSONArray.class);
    for (Object o : reviewersJson) {
      AuthorIdentity reviewer = parseUser((JSONObject)o);
      reviewers.add(reviewer);
    }

    GitLabProject headProject = (GitLabProject) existingHeadUrls.first;
    CloneUrls headUrls = (CloneUrls) existingHeadUrls.second;

    // The id is built from this client's project and the project-local iid, not from the target
    // entry in the map.
    PullRequestId requestId = new PullRequestId(this.project, iid2);

    SourceRef headRef = new SourceRef(headProject, headUrls, head, head, new HeadCommit(oldest));
    // The base side carries a comment holder bound to this request id, sharing the user cache and
    // id factory.
    TargetRef baseRef = new TargetRef(this.project, baseUrls, base, base, new MergeRequestComments(requestId, userCache, idFactory));

    String webUrl = JsonUtil.getOptional(json, "web_url", String.class);
    String detailedMergeStatus = JsonUtil.getOptional(json, "detailed_merge_status", String.class);
    MergeBlockReason mergeState;
    // detailed_merge_status takes precedence. When it is missing or empty, merge_status is mapped:
    // "can_be_merged" to mergeable, both "cannot_be_merged" forms to not_approved, "unchecked" to
    // unchecked, and any other value rejects the entry.
    if (detailedMergeStatus == null || detailedMergeStatus.isEmpty()) {
      String simpleMergeState = JsonUtil.getOptional(json, "merge_status", String.class);
      if (simpleMergeState == null) {
        log.debug("Merge request #" + iid1 + ": source project #" + targetProjectId + " invalid merge state.");
        return null;
      }
      mergeState = switch (simpleMergeState) {
        case "can_be_merged" -> MergeBlockReason.mergeable;
        case "cannot_be_merged_recheck", "cannot_be_merged" -> MergeBlockReason.not_approved;
        case "unchecked" -> MergeBlockReason.unchecked;
        default -> {
          log.debug("Merge request #" + iid1 + ": source project #" + targetProjectId + " invalid merge_status '" + simpleMergeState + "'.");
          yield null;
        }
      };
      if (mergeState == null) return null;
    } else {
      try {
        // valueOf needs an exact, case-sensitive constant name, so an unknown detailed status
        // rejects the entry instead of failing the whole listing.
        mergeState = MergeBlockReason.valueOf(detailedMergeStatus);
      } catch (IllegalArgumentException e) {
        log.debug("Merge request #" + iid1 + ": source project #" + targetProjectId + " invalid detailed_merge_status '" + detailedMergeStatus + "'.");
        return null;
      }
    }
    return new MergeRequestSnapshot(requestId, iid1, iid2, baseRef, headRef, updatedAt, author, title, body, closed, webUrl, reviewers, mergeState);
  }

  @SneakyThrows
  private Date parseDate(String rawDate) {
    try {
      return isoDateFormat.parse(rawDate);
    } catch (ParseException | NumberFormatException e) {
      throw new IOException("Could not parse date '" + rawDate + "'.", e);
    }
  }

  private Object requestProjectResource(@NotNull GitLabProject project,
      @NotNull String suffix, @Nullable Class type) {
    // The suffix is appended to the project's API path and the result is encoded before
    // "projects/" is prefixed.
    String url = project.getApiPath().append(suffix).encoded();
    return client.get("projects/" + url, type);
  }
  private Object requestResource(@NotNull String resource,
      @Nullable Class type) {
    return requestProjectResource(this.project, resource, type);
  }

  private void putProjectResource(@NotNull String resource,
      @NotNull Class type, @NotNull JSONObject entity) throws IOException {
    String url = this.project.getApiPath().append(resource).encoded();
    // Sends with client.post and discards any response.
    client.post("projects/" + url, type, entity);
  }

  private Object postProjectResource(@NotNull String resource,
      @NotNull Class type, @NotNull JSONObject entity) throws IOException {
    String url = this.project.getApiPath().append(resource).encoded();
    // Sends with client.put and returns the parsed response.
    return client.put("projects/" + url, type, entity);
  }

  private void deleteProjectResource(@NotNull String resource) throws IOException {
    String url = this.project.getApiPath().append(resource).encoded();
    client.delete("projects/" + url);
  }

  private void streamProjectResource(@NotNull String resource,
      @NotNull JsonObjectHandler handler) throws IOException {
    String url = this.project.getApiPath().append(resource).encoded();
    // forEachPage passes results to the handler; a StopSignal from the handler propagates to the
    // calling fetch method.
    client.forEachPage("projects/" + url, handler);
  }

  static private @NotNull StateEntry parseIssue(@NotNull JSONObject issue) {
    // The global id is kept as a decimal string and the project-local iid as an int.
    String linkedIid = JsonUtil.getRequired(issue, "id", Long.class).toString();
    int localIid = JsonUtil.getRequired(issue, "iid", Long.class).intValue();
    String title = JsonUtil.getRequired(issue, "title", String.class);
    MergeRequestState state = MergeRequestState.fromValue(JsonUtil.getRequired(issue, "state", String.class));
    return new StateEntry(linkedIid, localIid, title, state);
  }

  /**
   * A null input gives null; a non-null input gives a user and needs id, username and name.
   */
  @Contract("!null -> !null")
  static @Nullable AuthorIdentity parseUser(@Nullable JSONObject user) {
    if (user == null) return null;
    String id = String.valueOf(JsonUtil.getRequired(user, "id", Long.class));
    String username = JsonUtil.getRequired(user, "username", String.class);
    String name = JsonUtil.getRequired(user, "name", String.class);
    return new AuthorIdentity(id, username, name);
  }

  private static @NotNull GitLabProject parseProjectRef(JSONObject repository) {
    // A project name must not contain "/"; the identity itself comes from path_with_namespace.
    Asserts.isTrue(!JsonUtil.getRequired(repository, "name", String.class).contains("/"));
    ContextRef pathNS = ContextRef.parse(JsonUtil.getRequired(repository, "path_with_namespace", String.class));
    return new GitLabProject(pathNS);
  }

  private static @NotNull CloneUrls parseRepoUrls(JSONObject head) {
    // Both URLs are optional, so either may reach CloneUrls.of as null.
    CloneUrls result = CloneUrls.of(JsonUtil.getOptional(head, "http_url_to_repo", String.class),
        JsonUtil.getOptional(head, "ssh_url_to_repo", String.class));
    return result;
  }
}
