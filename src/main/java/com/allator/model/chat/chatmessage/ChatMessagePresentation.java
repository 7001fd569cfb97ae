/*
 * Chat message that also carries an image bitmap and a picture URL; its constructor is
 * package-private, so only this package can create one.
 */
package com.allator.model.chat.chatmessage;

import android.database.Cursor;
import android.graphics.Bitmap;

import com.allator.MainActivity;

public class ChatMessagePresentation extends ChatMessageParent {

    public Bitmap image;
    public String urlPicture;

    ChatMessagePresentation (MainActivity mainActivity, Cursor cursor,Bitmap image, String urlPicture){
        super(mainActivity,cursor);
        this.image = image;
        this.urlPicture = urlPicture;
    }
}
