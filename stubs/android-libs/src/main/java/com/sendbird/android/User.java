/* Stand-in for the SendBird Chat SDK v3 (not served here): User, a chat user as the stub server reports it. */
package com.sendbird.android;

import com.google.gson.JsonObject;

public class User {
    public enum ConnectionStatus { ONLINE, OFFLINE }

    private final String userId;
    private final String nickname;
    private final String profileUrl;
    private final ConnectionStatus connectionStatus;

    User(JsonObject o) {
        userId = Api.str(o, "user_id");
        nickname = Api.str(o, "nickname");
        profileUrl = Api.str(o, "profile_url");
        connectionStatus = "ONLINE".equals(Api.str(o, "connection_status")) ? ConnectionStatus.ONLINE : ConnectionStatus.OFFLINE;
    }

    public String getUserId() {
        return userId;
    }

    public String getNickname() {
        return nickname;
    }

    public String getProfileUrl() {
        return profileUrl;
    }

    /** The profile image URL as it was set (the stub server keeps no resized copies). */
    public String getOriginalProfileUrl() {
        return profileUrl;
    }

    public ConnectionStatus getConnectionStatus() {
        return connectionStatus;
    }
}
