/*
 * Holds one page of a JSON response together with its page number and page size.
 */
package norterex;

import org.json.simple.JSONObject;

class PagedResponse {
    final int page;
    final int perPage;
    final JSONObject json;

    public PagedResponse(int page, int perPage, JSONObject json) {
        this.page = page;
        this.perPage = perPage;
        this.json = json;
    }
}
