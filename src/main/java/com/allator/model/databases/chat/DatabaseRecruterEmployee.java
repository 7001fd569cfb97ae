package com.allator.model.databases.chat;

import android.content.Context;

import com.allator.MainActivity;

/**
 * Rows of the rooms with recruiters; a room's id is the recruiter's id.
 */
public class DatabaseRecruterEmployee extends DatabaseChatParent {

    public DatabaseRecruterEmployee(Context context, MainActivity activity) {
        super(context, "recruter_employee", activity);
    }
}
