/* Stand-in for the SendBird Chat SDK v3 (not served here): GroupChannelListQuery, the current user's group channels
   (newest activity first, with last message and unread count), page by page from the stub server; after the last page
   next() answers an empty list. The lists handed out are mutable. */
package com.sendbird.android;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class GroupChannelListQuery {
    public enum Order { CHRONOLOGICAL }

    public interface GroupChannelListQueryResultHandler { void onResult(List<GroupChannel> list, SendBirdException e); }

    private boolean includeEmpty;
    private int limit = 20;
    private Order order = Order.CHRONOLOGICAL;
    private String token = "";
    private boolean hasNext = true;

    GroupChannelListQuery() {}

    public void setIncludeEmpty(boolean includeEmpty) {
        this.includeEmpty = includeEmpty;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setOrder(Order order) {
        this.order = order;
    }

    public void next(GroupChannelListQueryResultHandler handler) {
        Api.async(() -> {
            List<GroupChannel> list = new ArrayList<>();
            if (!hasNext) return list;
            JsonObject res = Api.get(Api.url("users", SendBird.requireUser().getUserId(), "channels")
                    .addQueryParameter("limit", String.valueOf(limit))
                    .addQueryParameter("include_empty", String.valueOf(includeEmpty))
                    .addQueryParameter("order", order.name().toLowerCase(Locale.ROOT))
                    .addQueryParameter("token", token));
            for (JsonElement e : res.getAsJsonArray("channels")) list.add(new GroupChannel(e.getAsJsonObject()));
            token = Api.str(res, "next");
            hasNext = token != null && !token.isEmpty();
            return list;
        }, handler == null ? null : handler::onResult);
    }
}
