/* Stand-in for the SendBird Chat SDK v3 (not served here): PreviousMessageListQuery, a channel's messages from the
   newest back, page by page from the stub server; after the oldest page load() answers an empty list. */
package com.sendbird.android;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PreviousMessageListQuery {
    public interface MessageListQueryResult { void onResult(List<BaseMessage> list, SendBirdException e); }

    private final String channelUrl;
    private long before = Long.MAX_VALUE;
    private boolean hasMore = true;

    PreviousMessageListQuery(String channelUrl) {
        this.channelUrl = channelUrl;
    }

    /** Up to limit messages older than those loaded so far: oldest first, or newest first when reverse. */
    public void load(int limit, boolean reverse, MessageListQueryResult handler) {
        Api.async(() -> {
            List<BaseMessage> list = new ArrayList<>();
            if (!hasMore) return list;
            JsonObject res = Api.get(Api.url("channels", channelUrl, "messages")
                    .addQueryParameter("before", String.valueOf(before)).addQueryParameter("limit", String.valueOf(limit)));
            for (JsonElement e : res.getAsJsonArray("messages")) list.add(BaseMessage.of(e.getAsJsonObject()));
            if (!list.isEmpty()) before = list.get(0).getCreatedAt();
            hasMore = list.size() >= limit;
            if (reverse) Collections.reverse(list);
            return list;
        }, handler == null ? null : handler::onResult);
    }
}
