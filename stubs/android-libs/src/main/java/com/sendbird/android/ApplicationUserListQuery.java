/* Stand-in for the SendBird Chat SDK v3 (not served here): ApplicationUserListQuery, the users of the application,
   page by page from the stub server; after the last page next() answers an empty list. */
package com.sendbird.android;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class ApplicationUserListQuery {
    public interface ApplicationUserListQueryResultHandler { void onResult(List<User> list, SendBirdException e); }

    private int limit = 20;
    private String token = "";
    private boolean hasNext = true;

    ApplicationUserListQuery() {}

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void next(ApplicationUserListQueryResultHandler handler) {
        Api.async(() -> {
            List<User> list = new ArrayList<>();
            if (!hasNext) return list;
            JsonObject res = Api.get(Api.url("users")
                    .addQueryParameter("limit", String.valueOf(limit)).addQueryParameter("token", token));
            for (JsonElement e : res.getAsJsonArray("users")) list.add(new User(e.getAsJsonObject()));
            token = Api.str(res, "next");
            hasNext = token != null && !token.isEmpty();
            return list;
        }, handler == null ? null : handler::onResult);
    }
}
