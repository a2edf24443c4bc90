package norterex;

import java.util.List;
import java.util.Set;

import org.json.simple.JSONObject;

class CommentCollector extends JsonObjectHandler {
  final int pageSize;
  final Set ids;
  final List withParent;
  final List topLevel;

  CommentCollector(PullRequestService service, int pageSize, Set ids, List withParent, List topLevel) {
    super();
    this.pageSize = pageSize;
    this.ids = ids;
    this.withParent = withParent;
    this.topLevel = topLevel;
  }

  @Override
  public int getPageSize() {
    return this.pageSize;
  }

  @Override
  public void handle(JSONObject commentJson) {
    long id = JsonUtil.getRequired(commentJson, "id", Long.class).longValue();
    this.ids.add(id);
    String code = JsonUtil.getOptional(commentJson, "links/code/href", String.class);
    Long parentId = JsonUtil.getOptional(commentJson, "parent/id", Long.class);
    if (parentId != null) {
      this.withParent.add(commentJson);
    }
    else {
      this.topLevel.add(commentJson);
    }
  }
}
