package com.allator.controller.adapter.chat.Holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.allator.MainActivity;
import com.allator.R;

/**
 * Classe HolderChatRoom : représentation de chaque élément d' un salon ou d' un discussion.
 */
public class HolderChatRoom  extends RecyclerView.ViewHolder {
    public TextView textViewCount;
    public TextView textViewDate;
    public TextView textViewLastMessage;
    public TextView textViewNameChatRoom;
    public ImageView imageViewChatRoom;
    public MainActivity activity;

    /**
     * Constructeur
     * @param v une view
     * @param activity the MainActivity
     */
    public HolderChatRoom(View v, MainActivity activity) {
        // The lookups run once per holder, so recycled rows reuse these references instead of
        // searching the view tree on every bind.
        super(v);
        this.textViewCount = v.findViewById(R.id.count);
        this.textViewDate = v.findViewById(R.id.lastDate);
        this.textViewLastMessage = v.findViewById(R.id.lastMessage);
        this.textViewNameChatRoom = v.findViewById(R.id.ChatRoomName);
        // If the inflated layout lacks any of these ids, findViewById returns null and that field
        // stays null, so binding fails only later, when the adapter touches it.
        this.imageViewChatRoom = v.findViewById(R.id.RowViewDrawerNavigationTchatImage);
        this.activity = activity;
    }
}
