package com.sendbird.desk.android;

import com.sendbird.android.BaseChannel;
import com.sendbird.android.BaseMessage;
import com.sendbird.android.SendBird;

/**
 * A desk ticket is a group channel of the desk custom type. init (re)registers the one channel
 * handler that notes messages arriving on such channels; running it again replaces that handler
 * rather than adding a second one.
 */
final class Ticket {
    private static final String CHANNEL_HANDLER_ID = "SENDBIRD_DESK_TICKET_HANDLER";

    static void init() {
        SendBird.removeChannelHandler(CHANNEL_HANDLER_ID);
        SendBird.addChannelHandler(CHANNEL_HANDLER_ID, new SendBird.ChannelHandler() {
            @Override
            public void onMessageReceived(BaseChannel channel, BaseMessage message) {
                if (SendBirdDesk.isDeskChannel(channel)) {
                    Logger.d("Ticket message on " + channel.getUrl());
                }
            }
        });
    }

    private Ticket() {
    }
}
