package norterex;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class PullRequestService {

  private static final DateFormat dateFormat = DateFactory.configure(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX"));
  private static final Logger log = LoggerFactory.getLogger("norterex.bitbucket");

  private final BitbucketRepository repository;
  private final ApiClient client;
  private final Session session;
  final ObjectIdFactory idFactory;

  public static RemoteRepository parseRemoteRepository(JSONObject reposJson, @NotNull UrlScheme scheme, @NotNull Session session, int version) {
    if (scheme == null) {
      fail(0);
    }
    if (session == null) {
      fail(1);
    }
    BitbucketRepository repository = parseRepositoryId(reposJson, version);
    String httpsUrl = null;
    String sshUrl = null;

    JSONArray linksArray = JsonUtil.getOptional(reposJson, "links/clone", JSONArray.class);
    if (linksArray != null) {
      for (Object linkObject : linksArray) {
        if (linkObject instanceof JSONObject) {
          JSONObject linkJson = (JSONObject)linkObject;
          String linkName = JsonUtil.getRequired(linkJson, "name", String.class);
          String linkHref = JsonUtil.getRequired(linkJson, "href", String.class);
          if ("https".equals(linkName)) {
            Location location = Location.parse(linkHref);
            if (location.getUserInfo() != null) {
              String scheme1 = location.getScheme();
              String host = location.getHost(false);
              String path = location.getPath(false);
              location = Location.create(scheme1, null, host, path, false);
            }

            httpsUrl = location.toString();
          }
          else if ("ssh".equals(linkName)) {
            sshUrl = linkHref;
          }
        }
      }
    }

    CloneUrls urls = CloneUrls.of(httpsUrl, sshUrl);
    JSONObject parentJson = JsonUtil.getOptional(reposJson, "parent", JSONObject.class);
    BitbucketRepository parent = parentJson != null ? parseRepositoryId(parentJson, version) : null;
    return new RemoteRepository(repository, urls.urlFor(scheme), parent, urls);
  }

  public PullRequestService(@NotNull BitbucketRepository repository, @NotNull ApiClient client, @NotNull Session session, @NotNull ObjectIdFactory idFactory) {
    if (repository == null) {
      fail(2);
    }
    if (client == null) {
      fail(3);
    }
    if (session == null) {
      fail(4);
    }
    if (idFactory == null) {
      fail(5);
    }
    this.repository = repository;
    this.client = client;
    this.session = session;
    this.idFactory = idFactory;
  }

  @NotNull
  public BitbucketRepository getRepository() {
    BitbucketRepository repository = this.repository;
    if (repository == null) {
      fail(6);
    }
    return repository;
  }


  public void updateComment(@NotNull AbstractCommit comment, @NotNull String content) {
    if (comment == null) {
      fail(7);
    }
    if (content == null) {
      fail(8);
    }
    JSONObject contentJson = new JSONObject();
    contentJson.put("raw", content);
    JSONObject body = new JSONObject();
    body.put("content", contentJson);
    if (comment instanceof AbstractBranchCommit) {
      BitbucketPullRequest info = ((AbstractBranchCommit)comment).getInfo();
      forRepository((BitbucketRepository)info.getRef().getRepository()).putRemote("pullrequests/" + info.getId() + "/comments/" + comment.getId(), JSONObject.class, body);
    }
    else {
      throw new GitRuntimeException();
    }
  }

  public void deleteComment(@NotNull AbstractCommit comment) throws IOException {
    if (comment == null) {
      fail(9);
    }
    if (comment instanceof AbstractBranchCommit) {
      BitbucketPullRequest info = ((AbstractBranchCommit)comment).getInfo();
      forRepository((BitbucketRepository)info.getRef().getRepository()).deleteRemote("pullrequests/" + info.getId() + "/comments/" + comment.getId());
    }
    else {
      throw new GitRuntimeException();
    }
  }

  public void addInlineComment(@NotNull String content, @Nullable CodeLocation firstLocation, @NotNull BitbucketPullRequest pullRequest) {
    if (content == null) {
      fail(10);
    }
    if (pullRequest == null) {
      fail(11);
    }
    PullRequestService service = forRepository((BitbucketRepository)pullRequest.getRef().getRepository());
    JSONObject contentJson = new JSONObject();
    contentJson.put("raw", content);
    JSONObject body = new JSONObject();
    body.put("content", contentJson);
    if (firstLocation != null) {
      JSONObject inlineJson = new JSONObject();
      inlineJson.put("path", firstLocation.getPath().asString());
      int line = firstLocation.getLine() + 1;
      if (firstLocation.isFromSide()) {
        inlineJson.put("from", line);
      }
      else {
        inlineJson.put("to", line);
      }
      body.put("inline", inlineJson);
    }
    service.postRemote("pullrequests/" + pullRequest.getId() + "/comments", JSONObject.class, body);
  }


  public void replyToComment(@NotNull AbstractCommit commit, @NotNull String content) {
    if (commit == null) {
      fail(12);
    }
    if (content == null) {
      fail(13);
    }
    JSONObject contentJson = new JSONObject();
    contentJson.put("raw", content);
    JSONObject parent = new JSONObject();
    parent.put("id", commit.getId());
    JSONObject body = new JSONObject();
    body.put("content", contentJson);
    body.put("parent", parent);
    if (commit instanceof AbstractBranchCommit) {
      BitbucketPullRequest info = ((AbstractBranchCommit)commit).getInfo();
      forRepository((BitbucketRepository)info.getRef().getRepository()).postRemote("pullrequests/" + info.getId() + "/comments", JSONObject.class, body);
    }
    else {
      throw new GitRuntimeException();
    }
  }

  public PullRequestService forRepository(@NotNull BitbucketRepository repository) {
    if (repository == null) {
      fail(14);
    }
    return new PullRequestService(repository, client, session, idFactory);
  }

  @NotNull
  public RemoteRepository fetchRepository() throws IOException {
    RemoteRepository remoteRepository = parseRemoteRepository((JSONObject)this.getRemote("", JSONObject.class), client.getUrlScheme(), session, 2);
    if (remoteRepository == null) {
      fail(15);
    }

    return remoteRepository;
  }

  public SiteResult fetchPullRequests(@Nullable CloneUrls resolvedUrls, int pageSize, @Nullable PullRequestsListener listener) throws IOException {
    List pullrequests = new ArrayList();
    boolean truncated = false;

    try {
      this.fetchPages("pullrequests", new PullRequestCollector(this, pageSize, resolvedUrls, pullrequests, listener));
    }
    catch (StopSignal e) {
      truncated = true;
    }

    return new SiteResult(pullrequests, truncated);
  }

  public void createPullRequest(@NotNull BitbucketRepository destination, @NotNull Branch targetBranch, @NotNull Branch sourceBranch, @NotNull String title, @Nullable String description, List reviewers) {
    if (destination == null) {
      fail(16);
    }
    if (targetBranch == null) {
      fail(17);
    }
    if (sourceBranch == null) {
      fail(18);
    }
    if (title == null) {
      fail(19);
    }
    JSONObject sourceJson = new JSONObject();
    JSONObject sourceBranchJson = JsonUtil.wrap("name", sourceBranch.getName());
    sourceJson.put("branch", sourceBranchJson);
    JSONObject sourceRepositoryJson = JsonUtil.wrap("full_name", repository.getPath().asString());
    sourceJson.put("repository", sourceRepositoryJson);

    JSONObject destinationJson = new JSONObject();
    JSONObject targetBranchJson = JsonUtil.wrap("name", targetBranch.getName());
    destinationJson.put("branch", targetBranchJson);
    JSONObject destinationRepositoryJson = JsonUtil.wrap("full_name", destination.getPath().asString());
    destinationJson.put("repository", destinationRepositoryJson);

    JSONObject body = new JSONObject();
    body.put("title", title);
    if (description != null) {
      body.put("description", description);
    }
    body.put("source", sourceJson);
    body.put("destination", destinationJson);
    if(reviewers.size() > 0){
      JSONArray reviewersJson = new JSONArray();
      for (Iterator reviewerIterator = reviewers.iterator(); reviewerIterator.hasNext(); ) {
        Object reviewerObj = reviewerIterator.next();
        String reviewer = (String) reviewerObj;
        JSONObject reviewerJson = new JSONObject();
        reviewerJson.put("username", reviewer);
        reviewersJson.add(reviewerJson);
      }
      body.put("reviewers", reviewersJson);
    }
    forRepository(destination).postRemote("pullrequests/", JSONObject.class, body);
  }

  public void declinePullRequest(@NotNull BitbucketPullRequest pullRequest, @Nullable String comment) {
    if (pullRequest == null) {
      fail(20);
    }
    JSONObject body = new JSONObject();
    if (comment != null) {
      body.put("message", comment);
    }
    forRepository((BitbucketRepository)pullRequest.getRef().getRepository()).postRemote("pullrequests/" + pullRequest.getId() + "/decline", JSONObject.class, body);
  }

  public void mergePullRequest(@NotNull BitbucketPullRequest pullRequest, @NotNull String title) {
    if (pullRequest == null) {
      fail(21);
    }
    if (title == null) {
      fail(22);
    }
    JSONObject body = new JSONObject();
    body.put("message", title);
    forRepository((BitbucketRepository)pullRequest.getRef().getRepository()).postRemote("pullrequests/" + pullRequest.getId() + "/merge", JSONObject.class, body);
  }

  public CommentBundle fetchComments(@NotNull BitbucketPullRequest info, @NotNull ObjectId commit, int pageSize) throws IOException {
    if (info == null) {
      fail(23);
    }
    if (commit == null) {
      fail(24);
    }
    List comments = new ArrayList();
    List inlineComments = new ArrayList();
    Map map = new HashMap();
    Set ids = new HashSet();
    List topLevel = new ArrayList();
    List withParent = new ArrayList();
    boolean truncated = false;

    try {
      this.fetchPages("pullrequests/" + info.getId() + "/comments", new CommentCollector(this, pageSize, ids, withParent, topLevel));
    }
    catch (StopSignal e) {
      truncated = true;
    }

    for (JSONObject commentJson : (List<JSONObject>)topLevel) {
      JSONObject inlineJson = JsonUtil.getOptional(commentJson, "inline", JSONObject.class);
      if (inlineJson == null) {
        this.handleComment(commentJson, info, (repository, commentId, commitInfo, timestamp, author, text, parentComment) -> {
          BitbucketGeneralComment comment1 = new BitbucketGeneralComment(repository, commentId, commit, timestamp, author, text, commitInfo, parentComment);
          comments.add(comment1);
          return comment1;
        }, (AbstractCommit)null, map);
      }
      else {
        String path = JsonUtil.getRequired(commentJson, "inline/path", String.class);
        ContextRef ref1 = ContextRef.fromString(path);
        Long fromLine = JsonUtil.getOptional(inlineJson, "from", Long.class);
        Long toLine = JsonUtil.getOptional(inlineJson, "to", Long.class);
        if (toLine != null) {
          this.handleComment(commentJson, info, (repository, commentId, commitInfo, timestamp, author, text, parentComment) -> {
            CodeLocation ref = CodeLocation.create(ref1, toLine.intValue() - 1, false);
            TaggedCommit comment1 = new TaggedCommit(repository, commentId, commit, timestamp, author, ref, text, commitInfo, null);
            inlineComments.add(comment1);
            return comment1;
          }, (AbstractCommit)null, map);
        }
        else if (fromLine != null) {
          this.handleComment(commentJson, info, (repository, commentId, commitInfo, timestamp, author, text, parentComment) -> {
            CodeLocation ref = CodeLocation.create(ref1, fromLine.intValue() - 1, true);
            TaggedCommit comment1 = new TaggedCommit(repository, commentId, commit, timestamp, author, ref, text, commitInfo, null);
            inlineComments.add(comment1);
            return comment1;
          }, (AbstractCommit)null, map);
        }
        else {
          this.handleComment(commentJson, info, (repository, commentId, commitInfo, timestamp, author, text, parentComment) -> {
            StringBuilder body = new StringBuilder();
            body.append(ref1.asString());
            body.append(": ");
            body.append(text);
            BitbucketGeneralComment comment1 = new BitbucketGeneralComment(repository, commentId, commit, timestamp, author, body.toString(), commitInfo, null);
            comments.add(comment1);
            return comment1;
          }, (AbstractCommit)null, map);
        }
      }
    }

    // Replies are attached once their parent has been processed; replies whose parent never shows up become top-level comments.
    while(withParent.size() > 0) {
      boolean progressed = false;
      Iterator it = withParent.iterator();

      while(it.hasNext()) {
        JSONObject commentJson = (JSONObject)it.next();
        long id = JsonUtil.getRequired(commentJson, "id", Long.class).longValue();
        Boolean deleted = JsonUtil.getOptional(commentJson, "deleted", Boolean.class);
        if (deleted != null && deleted.booleanValue()) {
          it.remove();
          progressed = true;
        }
        else {
          long parentId = JsonUtil.getRequired(commentJson, "parent/id", Long.class).longValue();
          AbstractCommit commentTemp = (AbstractCommit)map.get(parentId);
          if (!ids.contains(parentId)) {
            log.warn("Unknown parent comment " + parentId + " for comment " + id);
          }
          else if (commentTemp == null) {
            continue;
          }

          it.remove();
          progressed = true;
          final AbstractCommit parent = commentTemp;
          this.handleComment(commentJson, info, (repository, commentId, commitInfo, timestamp, author, text, parentComment) -> {
            if (parentComment instanceof TaggedCommit) {
              CodeLocation ref = ((TaggedCommit)parentComment).getRef();
              TaggedCommit comment = new TaggedCommit(repository, commentId, commit, timestamp, author, ref, text, commitInfo, parentComment);
              inlineComments.add(comment);
              return comment;
            }
            else {
              BitbucketGeneralComment comment = new BitbucketGeneralComment(repository, commentId, commit, timestamp, author, text, commitInfo, parentComment);
              comments.add(comment);
              return comment;
            }
          }, parent, map);
        }
      }

      if (!progressed) {
        Iterator remaining = withParent.iterator();

        while(remaining.hasNext()) {
          JSONObject commentJson = (JSONObject)remaining.next();
          long id = JsonUtil.getRequired(commentJson, "id", Long.class).longValue();
          long parentId = JsonUtil.getRequired(commentJson, "parent/id", Long.class).longValue();
          String rawName = JsonUtil.getRequired(commentJson, "content/raw", String.class);
          String content = StringUtil.abbreviate(rawName, 32, "...");
          log.warn("Could not find parent comment #" + parentId + " for comment #" + id + "; declaring it as top-level comment now (\"" + content + "\")");
          this.handleComment(commentJson, info, (repository, commentId, commitInfo, timestamp, author, text, parentComment) -> {
            BitbucketGeneralComment comment = new BitbucketGeneralComment(repository, commentId, commit, timestamp, author, text, commitInfo, parentComment);
            comments.add(comment);
            return comment;
          }, (AbstractCommit)null, map);
        }
        break;
      }
    }

    Comparator<AbstractBranchCommit> comparator = (o1, o2) -> Comparators.compare(o1.getId(), o2.getId());
    comments.sort(comparator);
    inlineComments.sort(comparator);
    return new CommentBundle(comments, inlineComments, truncated);
  }

  private void handleComment(@NotNull JSONObject commentJson, @NotNull BitbucketPullRequest info, @NotNull CommentProcessor processor, @Nullable AbstractCommit parent, @NotNull Map map) throws IOException {
    if (commentJson == null) {
      fail(25);
    }
    if (info == null) {
      fail(26);
    }
    if (processor == null) {
      fail(27);
    }
    if (map == null) {
      fail(28);
    }
      Boolean deleted = JsonUtil.getOptional(commentJson, "deleted", Boolean.class);
      if (deleted == null || !deleted) {
        long id = JsonUtil.getRequired(commentJson, "id", Long.class).longValue();
        Date timestamp = parseDate(JsonUtil.getRequired(commentJson, "updated_on", String.class));
        JSONObject userJson = JsonUtil.getOptional(commentJson, "user", JSONObject.class);
        AuthorIdentity author = parseUser(userJson);
        if (author == null) {
          log.warn("Ignoring comment #" + id + " due of invalid author.");
        }
        else {
          String text = JsonUtil.getRequired(commentJson, "content/raw", String.class);
          AbstractCommit comment = processor.processComment(repository, id, info, timestamp, author, text, parent);
          map.put(id, comment);
        }
      }
  }

  @Nullable
  BitbucketPullRequest parsePullRequest(@Nullable CloneUrls override, JSONObject pullRequestJson) throws IOException {
    long id = JsonUtil.getRequired(pullRequestJson, "id", Long.class).longValue();
    JSONObject sourceJson = JsonUtil.getRequired(pullRequestJson, "source", JSONObject.class);
    JSONObject sourceRepositoryJson = JsonUtil.getRequired(sourceJson, "repository", JSONObject.class);
    BitbucketRepository sourceRepository = parseRepositoryId(sourceRepositoryJson, 2);
    String sourceName = JsonUtil.getRequired(sourceJson, "branch/name", String.class);
    Branch sourceBranch = Branch.local(sourceName);
    String sourceCommitHash = JsonUtil.getRequired(sourceJson, "commit/hash", String.class);
    String dateString = JsonUtil.getRequired(pullRequestJson, "created_on", String.class);
    Date timestamp = parseDate(dateString);
    JSONObject destinationJson = JsonUtil.getRequired(pullRequestJson, "destination", JSONObject.class);
    JSONObject destinationRepositoryJson = JsonUtil.getRequired(destinationJson, "repository", JSONObject.class);
    BitbucketRepository destinationRepository = parseRepositoryId(destinationRepositoryJson, 2);
    String destinationName = JsonUtil.getRequired(destinationJson, "branch/name", String.class);
    Branch destinationBranch = Branch.local(destinationName);
    String destinationCommitHash = JsonUtil.getOptional(destinationJson, "commit/hash", String.class);
    if (destinationCommitHash == null) {
      log.warn("Ignoring pull request #" + id + " due to invalid destination commit/hash.");
      return null;
    }
    else {
      String title = JsonUtil.getRequired(pullRequestJson, "title", String.class);
      String description = JsonUtil.getOptional(pullRequestJson, "description", String.class);
      JSONObject authorJson = JsonUtil.getOptional(pullRequestJson, "author", JSONObject.class);
      AuthorIdentity author = parseUser(authorJson);
      if (author == null) {
        log.warn("Ignoring pull request #" + id + " due to invalid author.");
        return null;
      }
      else {
        if (!destinationRepository.equals(this.repository)) {
          throw new GitRuntimeException("" + destinationRepository + " " + this.repository);
        }
        Location remote = client.getSession().getLocation();
        CloneUrls sourceOverride = resolveCheckout(sourceRepository, this.repository, override, remote);
        CloneUrls destinationOverride = resolveCheckout(destinationRepository, this.repository, override, remote);
        SourceRef source = new SourceRef(sourceRepository, sourceOverride, sourceBranch, sourceBranch, new BitbucketCommitRef(sourceCommitHash, sourceRepository, this));
        TargetRef target = new TargetRef(destinationRepository, destinationOverride, destinationBranch, destinationBranch, new BitbucketCommitRef(destinationCommitHash, destinationRepository, this));
        if (log.isDebugEnabled()) {
          log.debug("Creating pull request #" + id + ": target=" + target + ";source=" + source);
        }

        String url = JsonUtil.getOptional(pullRequestJson, "links/html/href", String.class);
        BitbucketPullRequest pullRequest = new BitbucketPullRequest(new PullRequestId(this.repository, id), target, source, timestamp, author, title, description, url);
        return pullRequest;
      }
    }
  }

  Object getRemote(@NotNull String relativePath, @Nullable Class returnType) throws IOException {
    if (relativePath == null) {
      fail(29);
    }
    ContextRef contextRef = repository.getPath().resolve(relativePath);
    return client.get("repositories/" + contextRef.asString(), returnType, 2);
  }

  private Object postRemote(@NotNull String relativePath, @NotNull Class returnType, @NotNull JSONObject body) {
    if (relativePath == null) {
      fail(30);
    }
    if (returnType == null) {
      fail(31);
    }
    if (body == null) {
      fail(32);
    }
    ContextRef contextRef = repository.getPath().resolve(relativePath);
    return client.post("repositories/" + contextRef.asString(), returnType, body, 2);
  }

  private Object putRemote(@NotNull String relativePath, @NotNull Class returnType, @NotNull JSONObject body) {
    if (relativePath == null) {
      fail(33);
    }
    if (returnType == null) {
      fail(34);
    }
    if (body == null) {
      fail(35);
    }
    ContextRef contextRef = repository.getPath().resolve(relativePath);
    return client.put("repositories/" + contextRef.asString(), returnType, body, 2);
  }

  private void deleteRemote(@NotNull String relativePath) throws IOException {
    if (relativePath == null) {
      fail(36);
    }
    ContextRef contextRef = repository.getPath().resolve(relativePath);
    client.delete("repositories/" + contextRef.asString(), 2);
  }

  private void fetchPages(@NotNull String relativePath, @NotNull JsonObjectHandler handler) {
    if (relativePath == null) {
      fail(37);
    }
    if (handler == null) {
      fail(38);
    }
    client.getPages("repositories/" + this.repository.getPath().asString() + "/" + relativePath, handler, 2, null);
  }

  @NotNull
  private static CloneUrls resolveCheckout(@NotNull BitbucketRepository repository, @NotNull BitbucketRepository context, @Nullable CloneUrls override, @NotNull Location remote) throws IOException {
    if (repository == null) {
      fail(39);
    }
    if (context == null) {
      fail(40);
    }
    if (remote == null) {
      fail(41);
    }
    if (override != null && repository.equals(context)) {
      if (override == null) {
        fail(42);
      }
      return override;
    }
    else {
      CloneUrls cloneUrls = resolveRemote(remote, repository, true);
      if (cloneUrls == null) {
        fail(43);
      }
      return cloneUrls;
    }
  }


  private static CloneUrls resolveRemote(@NotNull Location remote, @NotNull BitbucketRepository repository, boolean self) throws IOException {
    if (remote == null) {
      fail(44);
    }
    if (repository == null) {
      fail(45);
    }
    ContextRef path = repository.getPath();
    if (self && !path.toString().endsWith(".git")) {
      path = ContextRef.fromString("" + path + ".git");
    }

    Location location = Location.withPath(remote, path);
    return CloneUrls.of(location);
  }


  @NotNull
  private static BitbucketRepository parseRepositoryId(JSONObject repository, int version) {
    if (version == 1) {
      String user = JsonUtil.getRequired(repository, "owner", String.class);
      String name = JsonUtil.getRequired(repository, "name", String.class);
      return new BitbucketRepository(user, name);
    }
    else {
      String id = JsonUtil.getRequired(repository, "full_name", String.class);
      ContextRef contextRef = ContextRef.fromString(id);
      ContextRef root = Assertions.notNull(contextRef.getRoot());
      contextRef = contextRef.relativize(root);
      return new BitbucketRepository(root.getName(), contextRef.getName());
    }
  }

  @Nullable
  private static AuthorIdentity parseUser(@Nullable JSONObject json) {
    if (json == null) {
      return null;
    }
    else {
      String accountId = JsonUtil.getRequired(json, "account_id", String.class);
      String displayName = JsonUtil.getRequired(json, "display_name", String.class);
      return new AuthorIdentity(accountId, accountId, displayName);
    }
  }


  private static Date parseDate(String date) throws IOException {
    try {
      int dotPos = date.indexOf(".");
      int offsetPos = date.indexOf("+");
      if (dotPos >= 0 && offsetPos >= 0 && offsetPos >= dotPos) {
        date = date.substring(0, dotPos) + date.substring(offsetPos);
        return dateFormat.parse(date);
      }
      else {
        throw new IOException("Could not parse date '" + date + "'.");
      }
    }
    catch (ParseException | NumberFormatException e) {
      throw new IOException("Could not parse date '" + date + "'.", e);
    }
  }



  /**
    * @noinspection ALL
    */
  private static void fail(int errorArg) {
    String errorMessage;
    switch (errorArg) {
      case 6:
      case 15:
      case 42:
      case 43:
        errorMessage = "@NotNull method must not return null";
        break;
      case 0:
      case 1:
      case 2:
      case 3:
      case 4:
      case 5:
      case 7:
      case 8:
      case 9:
      case 10:
      case 11:
      case 12:
      case 13:
      case 14:
      case 16:
      case 17:
      case 18:
      case 19:
      case 20:
      case 21:
      case 22:
      case 23:
      case 24:
      case 25:
      case 26:
      case 27:
      case 28:
      case 29:
      case 30:
      case 31:
      case 32:
      case 33:
      case 34:
      case 35:
      case 36:
      case 37:
      case 38:
      case 39:
      case 40:
      case 41:
      case 44:
      case 45:
      case 46:
      default:
        errorMessage = "Argument %s for @NotNull parameter must not be null";
    }

    Object[] args;
    switch (errorArg) {
      case 6:
      case 15:
      case 42:
      case 43:
        args = new Object[0];
        break;
      case 0:
      case 1:
      case 2:
      case 3:
      case 4:
      case 5:
      case 7:
      case 8:
      case 9:
      case 10:
      case 11:
      case 12:
      case 13:
      case 14:
      case 16:
      case 17:
      case 18:
      case 19:
      case 20:
      case 21:
      case 22:
      case 23:
      case 24:
      case 25:
      case 26:
      case 27:
      case 28:
      case 29:
      case 30:
      case 31:
      case 32:
      case 33:
      case 34:
      case 35:
      case 36:
      case 37:
      case 38:
      case 39:
      case 40:
      case 41:
      case 44:
      case 45:
      case 46:
      default:
        args = new Object[1];
    }

    switch (errorArg) {
      case 1:
      case 4:
      case 11:
      case 18:
      case 27:
      case 32:
      case 35:
        args[0] = "2";
        break;
      case 2:
      case 7:
      case 9:
      case 10:
      case 12:
      case 14:
      case 16:
      case 20:
      case 21:
      case 23:
      case 25:
      case 29:
      case 30:
      case 33:
      case 36:
      case 37:
      case 39:
      case 44:
      case 46:
        args[0] = "0";
        break;
      case 5:
      case 19:
      case 41:
        args[0] = "3";
        break;
      case 6:
      case 15:
      case 42:
      case 43:
        break;
      case 28:
        args[0] = "4";
        break;
      case 0:
      case 3:
      case 8:
      case 13:
      case 17:
      case 22:
      case 24:
      case 26:
      case 31:
      case 34:
      case 38:
      case 40:
      case 45:
      default:
        args[0] = "1";
        break;
    }

    String errorMessageArg = String.format(errorMessage, args);
    RuntimeException exception;
    switch (errorArg) {
      case 6:
      case 15:
      case 42:
      case 43:
        exception = new IllegalStateException(errorMessageArg);
        break;
      default:
        exception = new IllegalArgumentException(errorMessageArg);
    }
    throw exception;
  }

}
