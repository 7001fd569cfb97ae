/*
 * Lists chat rooms in a RecyclerView, using one shared row layout for every room. onBindViewHolder
 * fills the unread count, date, last-message preview (bold when unread), room name and picture,
 * then wires a click that opens the room through MainActivity according to the room's class. The
 * helpers read the room's lastInfoTchat map, and "id_sender", "is_read" and "type" must be present
 * there, since their values are compared, parsed or switched on.
 */
package com.allator.controller.adapter.chat;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.allator.MainActivity;
import com.allator.R;
import com.allator.controller.adapter.chat.Holder.HolderChatRoom;
import com.allator.model.Date;
import com.allator.model.ImageStyle;
import com.allator.model.SessionManager;
import com.allator.model.chat.chatroom.ChatRoom;
import com.allator.model.chat.chatroom.ChatRoomHelp;
import com.allator.model.chat.chatroom.ChatRoomRecruterEmployee;

import java.util.ArrayList;
import java.util.HashMap;

public class RecycleAdapterTchatRoom extends RecyclerView.Adapter<HolderChatRoom> {
    /**
     * These view types only separate recycling pools, because onCreateViewHolder ignores viewType
     * and always inflates the same row.
     */
    public static final int TYPE_CHAT_HELP = 0;
    public static final int TYPE_CHAT_RECRUTER_EMPLOYEE = 1;
    public static HashMap<String, String> urlChatRecruterEmployee = new HashMap<String, String>();

    private MainActivity activity;
    /**
     * The caller's list is held by reference; positions index it directly and getItemCount returns
     * its size.
     */
    public ArrayList<ChatRoom> liste;

    public RecycleAdapterTchatRoom(MainActivity activity, ArrayList<ChatRoom> liste) {
        this.activity = activity;
        this.liste = liste;
    }


    @Override
    public HolderChatRoom onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = null;
        v = LayoutInflater.from(parent.getContext()).inflate(R.layout.rowview_tchat_room, parent, false);
        HolderChatRoom h = new HolderChatRoom(v, activity);
        return h;
    }



    /**
     * Rooms that are neither subclass get 999999, yet still receive the same HolderChatRoom row.
     */
    public int getItemViewType(int position) {
        ChatRoom chatRoom = liste.get(position);
        if (chatRoom instanceof ChatRoomRecruterEmployee)
            return TYPE_CHAT_RECRUTER_EMPLOYEE;
        else if (chatRoom instanceof ChatRoomHelp)
            return TYPE_CHAT_HELP;
        else
            return 999999;
    }

    @Override
    public void onBindViewHolder(final HolderChatRoom holder, int position) {
        final ChatRoom chatRoom = liste.get(position);
        // setCount sets this text again and also decides whether the badge is visible.
        holder.textViewCount.setText(String.valueOf(chatRoom.getCount()));
        holder.textViewDate.setText(Date.getDateChatRoom(this.activity, chatRoom.lastDate));

        setLastMessage(holder, chatRoom);
        setCount(holder, chatRoom);
        setChatRoomName(holder, chatRoom);
        setPicture(holder, chatRoom);
        onClickDo(holder, chatRoom);
    }

    /**
     * Recruiter-employee rooms open through envoiChatRE and help rooms through envoiChatHelp, each
     * with the room id. A click on any other room class does nothing.
     */
    void onClickDo(final HolderChatRoom holder, final ChatRoom chatRoomMessage) {
        holder.itemView.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               if (chatRoomMessage instanceof ChatRoomRecruterEmployee)
                   activity.envoiChatRE(chatRoomMessage.idRoom);
               else if (chatRoomMessage instanceof ChatRoomHelp)
                   activity.envoiChatHelp(chatRoomMessage.idRoom);
           }
       });
    }

     void setLastMessage(HolderChatRoom holder, ChatRoom chatRoomMessage) {
        // The preview is prefixed with the sender's first name only for other people. For example,
        // id_sender "42" with prenom_sender P gives "P:" followed by the message, while the
        // session user's id or a reserved id shows the bare message.
        String idSender = chatRoomMessage.lastInfoTchat.get("id_sender");
        if (idSender.equals(SessionManager.getSession(activity).getIdUser()))
            holder.textViewLastMessage.setText(chatRoomMessage.lastMessageString);
        else {
            // The same reserved ids that the message adapter gives presentation, green and red
            // rows are shown without a name.
            if (idSender.equals("-9") || idSender.equals("-1") || idSender.equals("0"))
                holder.textViewLastMessage.setText(chatRoomMessage.lastMessageString);
            else
                holder.textViewLastMessage.setText(chatRoomMessage.lastInfoTchat.get("prenom_sender") + ":" + chatRoomMessage.lastMessageString);
        }
        shouldLastMessageBold(holder, chatRoomMessage);
    }

    void shouldLastMessageBold(HolderChatRoom holder, ChatRoom chatRoomMessage) {
        // An "is_read" value of 0 makes the text bold and any other number makes it normal; a
        // missing or non-numeric value makes parseInt throw NumberFormatException.
        if (Integer.parseInt(chatRoomMessage.lastInfoTchat.get("is_read")) == 0)
            holder.textViewLastMessage.setTypeface(null, Typeface.BOLD);
        else
            holder.textViewLastMessage.setTypeface(null, Typeface.NORMAL);
    }

    private void setCount(HolderChatRoom holder, ChatRoom chatRoomMessage) {
        int count = chatRoomMessage.getCount();
        // A count of zero or less hides the badge; both branches set visibility because rows are
        // recycled.
        if (count > 0) {
            holder.textViewCount.setText(String.valueOf(count));
            holder.textViewCount.setVisibility(View.VISIBLE);
        }
        else
            holder.textViewCount.setVisibility(View.GONE);
    }

    private void setChatRoomName(HolderChatRoom holder, ChatRoom chatRoomMessage) {
        // A switch on a null String throws NullPointerException, so "type" is required. Types
        // other than the two listed leave the name the recycled row last showed.
        switch (chatRoomMessage.lastInfoTchat.get("type")) {
            case "recruter_employee":
                holder.textViewNameChatRoom.setText(chatRoomMessage.lastInfoTchat.get("prenom_recruter"));
                break;
            case "help":
                holder.textViewNameChatRoom.setText(activity.getString(R.string.app_name));
                break;
            default:
                break;
        }
    }

    private void setPicture(final HolderChatRoom holder, final ChatRoom chatRoomMessage) {
        // Only "recruter_employee" and "help" set an image. Other types keep whatever the recycled
        // holder last showed. The holder is tagged with the room it shows.
        holder.itemView.setTag(chatRoomMessage);
        switch (chatRoomMessage.lastInfoTchat.get("type")) {
            case "recruter_employee":
                // Decoded on the UI thread at every bind, and the rounding is applied twice, once
                // to the decoded bitmap and again when it is set.
                final Bitmap bitmapPresentation = BitmapFactory.decodeResource(activity.getResources(), R.drawable.valise);
                Bitmap bm = ImageStyle.getRoundedCornerBitmap(bitmapPresentation, this.activity);
                holder.imageViewChatRoom.setImageBitmap(ImageStyle.getRoundedCornerBitmap(bm, this.activity));
                break;
            case "help":
                // The icon for "help" is decoded and rounded on a worker thread. Only
                // setImageBitmap is posted back, because views must be touched on the UI thread,
                // and only while the holder still shows this room.
                Thread t = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // A new thread is started for every bind of a help room, and each one
                        // decodes the icon afresh.
                        final Bitmap bitmapPresentation = BitmapFactory.decodeResource(activity.getResources(), R.drawable.appicon);
                        final Bitmap bm = ImageStyle.getRoundedCornerBitmap(bitmapPresentation, activity);
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (holder.itemView.getTag() == chatRoomMessage)
                                    holder.imageViewChatRoom.setImageBitmap(ImageStyle.getRoundedCornerBitmap(bm, activity));
                            }
                        });
                    }
                });
                t.start();
                break;
        }
    }




    @Override
    public int getItemCount() {
        return this.liste.size();
    }
}
