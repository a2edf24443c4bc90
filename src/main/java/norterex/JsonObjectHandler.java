package norterex;

import org.json.simple.JSONObject;

// Receives the objects of a paged JSON response one by one.
public abstract class JsonObjectHandler {
    public abstract void handle(JSONObject object);

    // how many objects to request per page
    public int getPageSize() {
        return 100;
    }

    // the number of the item (e.g. merge request) the handled objects belong to, 0 if none
    public int getIndex() {
        return 0;
    }
}
