package com.allator.model.databases.chat;

import android.content.Context;

import com.allator.MainActivity;

/**
 * Rows of the help room, the chat with customer service.
 */
public class DatabaseHelp extends DatabaseChatParent {

    public DatabaseHelp(Context context, MainActivity activity) {
        super(context, "help", activity);
    }
}
