/*
 * Feeds a RecyclerView with the messages in a ListeMessage and picks one of nine row layouts for
 * each. getItemViewType classifies a message by its user, team, first-message flags and sender id.
 * onCreateViewHolder inflates the matching layout and holder, and onBindViewHolder fills the
 * holder by testing its class. Rows for the user's own messages also show send status and, for a
 * failed message, a warning that resends it through the TchatFragment passed in, which also binds
 * presentation rows.
 */
package com.allator.controller.adapter.chat;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.allator.MainActivity;
import com.allator.R;
import com.allator.controller.TchatFragment;
import com.allator.controller.adapter.chat.Holder.HolderFaceTeam;
import com.allator.controller.adapter.chat.Holder.HolderFaceTeamFirst;
import com.allator.controller.adapter.chat.Holder.HolderGreen;
import com.allator.controller.adapter.chat.Holder.HolderPresentation;
import com.allator.controller.adapter.chat.Holder.HolderRed;
import com.allator.controller.adapter.chat.Holder.HolderSameTeamRight;
import com.allator.controller.adapter.chat.Holder.HolderSameTeamRightFirst;
import com.allator.controller.adapter.chat.Holder.HolderUser;
import com.allator.model.CustomAlertDialog;
import com.allator.model.chat.chatmessage.ChatMessageParent;
import com.allator.model.chat.chatmessage.ListeMessage;

import java.util.concurrent.Callable;

public class RecycleAdapterTchat extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Row kinds returned by getItemViewType and switched on in onCreateViewHolder; RecyclerView
     * only needs them to be distinct ints.
     */
    public static final int TYPE_USER_FIRST = 0;
    public static final int TYPE_USER = 1;
    public static final int TYPE_SAME_TEAM_RIGHT = 2;
    public static final int TYPE_SAME_TEAM_RIGHT_FIRST = 3;
    public static final int TYPE_FACE_TEAM = 4;
    public static final int TYPE_FACE_TEAM_FIRST = 5;
    public static final int TYPE_PRESENTATION = 6;
    public static final int TYPE_GREEN_MESSAGE = 7;
    public static final int TYPE_RED_MESSAGE = 8;

    private MainActivity activity;
    private TchatFragment tchatFragment;
    /**
     * The wrapped list inside this object is what positions index and what getItemCount measures;
     * it is read on every call rather than copied.
     */
    public ListeMessage listeMessage;

    public RecycleAdapterTchat(MainActivity activity, TchatFragment tchatFragment, ListeMessage listeMessage) {
        this.activity = activity;
        this.tchatFragment = tchatFragment;
        this.listeMessage = listeMessage;
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // h stays null only for a viewType outside the nine constants, which getItemViewType never
        // returns.
        RecyclerView.ViewHolder h = null;
        View v = null;
        switch (viewType) {
            // TYPE_USER_FIRST and TYPE_USER both build a HolderUser and differ only in the
            // inflated layout, so onBindViewHolder binds them the same way.
            case TYPE_USER_FIRST:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.rowview_tchat_user_first, parent, false);
                h = new HolderUser(v, activity);
                break;
            case TYPE_SAME_TEAM_RIGHT_FIRST:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.rowview_tchat_same_team_right_first, parent, false);
                h = new HolderSameTeamRightFirst(v, activity);
                break;
            case TYPE_FACE_TEAM:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.rowview_tchat_face_team, parent, false);
                h = new HolderFaceTeam(v, activity);
                break;
            case TYPE_FACE_TEAM_FIRST:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.rowview_tchat_face_team_first, parent, false);
                h = new HolderFaceTeamFirst(v, activity);
                break;
            case TYPE_USER:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.rowview_tchat_user, parent, false);
                h = new HolderUser(v, activity);
                break;
            case TYPE_SAME_TEAM_RIGHT:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.rowview_tchat_same_team_right, parent, false);
                h = new HolderSameTeamRight(v, activity);
                break;
            case TYPE_PRESENTATION:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.rowview_tchat_presentation, parent, false);
                h = new HolderPresentation(v, activity);
                break;
            case TYPE_GREEN_MESSAGE:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.rowview_tchat_green_message, parent, false);
                h = new HolderGreen(v, activity);
                break;
            case TYPE_RED_MESSAGE:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.rowview_tchat_red_message, parent, false);
                h = new HolderRed(v, activity);
                break;
        }
        return h;
    }

    /**
     * The user's own messages are split only by isFirstMessageFromSender; others go through the
     * reserved sender ids, then team and first flags. Example: isTheUser false, idSender "42",
     * isFromSameTeam true, isFirstMessageFromSender false gives TYPE_SAME_TEAM_RIGHT (2).
     */
    public int getItemViewType(int position) {
        final ChatMessageParent chatMessage = listeMessage.listeMessage.get(position);
        if (chatMessage.isTheUser) {
            return chatMessage.isFirstMessageFromSender ? TYPE_USER_FIRST : TYPE_USER;
        } else {
            // idSender is called with equals, so it must be non-null for messages not from the
            // user; the reserved ids are tested before the team split, so a same-team message with
            // id "-1" still gets the green row.
            if (chatMessage.idSender.equals("0"))
                return TYPE_PRESENTATION;
            else if (chatMessage.idSender.equals("-1"))
                return TYPE_GREEN_MESSAGE;
            else if (chatMessage.idSender.equals("-9"))
                return TYPE_RED_MESSAGE;
            else
                return (chatMessage.isFromSameTeam ? (chatMessage.isFirstMessageFromSender ? TYPE_SAME_TEAM_RIGHT_FIRST : TYPE_SAME_TEAM_RIGHT)
                : (chatMessage.isFirstMessageFromSender ? TYPE_FACE_TEAM_FIRST : TYPE_FACE_TEAM));
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // Binding dispatches on the holder's class rather than on the view type, and the first
        // instanceof branch that matches wins.
        final ChatMessageParent chatMessage = listeMessage.listeMessage.get(position);
        if (holder instanceof HolderFaceTeam) {
            HolderFaceTeam h = (HolderFaceTeam) holder;
            h.textViewContent.setText(chatMessage.content);
            h.textViewDate.setText(chatMessage.date);
            // Visibility is set in both branches because holders are recycled and would otherwise
            // keep the previous message's date state.
            if (chatMessage.shouldDisplayDate)
                h.textViewDate.setVisibility(View.VISIBLE);
            else
                h.textViewDate.setVisibility(View.GONE);

        }
        else if (holder instanceof HolderFaceTeamFirst) {
            HolderFaceTeamFirst  h = (HolderFaceTeamFirst) holder;
            h.textViewContent.setText(chatMessage.content);
            h.textViewDate.setText(chatMessage.date);
            if (chatMessage.shouldDisplayDate)
                h.textViewDate.setVisibility(View.VISIBLE);
            else
                h.textViewDate.setVisibility(View.GONE);

            // The first-message variants also show the sender's first name above the bubble.
            h.textViewSenderPrenom.setText(chatMessage.prenomSender);
        }
        else if (holder instanceof HolderGreen) {

            // Green and red rows show only the content, with no date or sender.
            HolderGreen h = (HolderGreen) holder;
            h.textViewContent.setText(chatMessage.content);

        }
        else if (holder instanceof HolderRed) {
            HolderRed h = (HolderRed) holder;
            h.textViewContent.setText(chatMessage.content);
        }
        else if (holder instanceof HolderSameTeamRight) {
            HolderSameTeamRight h = (HolderSameTeamRight) holder;
            h.textViewContent.setText(chatMessage.content);
            h.textViewDate.setText(chatMessage.date);
            if (chatMessage.shouldDisplayDate)
                h.textViewDate.setVisibility(View.VISIBLE);
            else
                h.textViewDate.setVisibility(View.GONE);
                   }
        else if (holder instanceof HolderSameTeamRightFirst) {
            HolderSameTeamRightFirst  h = (HolderSameTeamRightFirst ) holder;
            h.textViewContent.setText(chatMessage.content);
            h.textViewDate.setText(chatMessage.date);
            if (chatMessage.shouldDisplayDate)
                h.textViewDate.setVisibility(View.VISIBLE);
            else
                h.textViewDate.setVisibility(View.GONE);

            h.textViewSenderPrenom.setText(chatMessage.prenomSender);
        }
        else if (holder instanceof HolderUser) {
            final HolderUser h = (HolderUser) holder;
            h.textViewContent.setText(chatMessage.content);
            h.textViewDate.setText(chatMessage.date);
            // textViewIsSent first follows the date's visibility; the status block below can then
            // force it visible or hide it.
            if (chatMessage.shouldDisplayDate) {
                h.textViewDate.setVisibility(View.VISIBLE);
                h.textViewIsSent.setVisibility(View.VISIBLE);
            }
            else {
                h.textViewDate.setVisibility(View.GONE);
                h.textViewIsSent.setVisibility(View.GONE);
            }
            // The warning is shown only for a message that is neither sent nor being sent. A
            // listener is attached only in that case; a recycled holder's old listener stays
            // behind a hidden view.
            if (!chatMessage.isSent && !chatMessage.isSending) {
                h.warningTchat.setVisibility(View.VISIBLE);
                h.warningTchat.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens a confirmation dialog with no input field. Confirming runs the
                        // Callable, which asks the fragment to resend the chatMessage captured at
                        // this bind.
                        CustomAlertDialog.createAlertDialogNoInput(activity, new Callable() {
                            @Override
                            public Object call() throws Exception {
                                tchatFragment.sendMessageUnsent(chatMessage);
                                return null;
                            }
                        }, activity.getString(R.string.renvoyer) + "?", activity.getString(R.string.yes), true,
                                activity.getString(R.string.informations));
                    }
                });
            }
            else
                h.warningTchat.setVisibility(View.GONE);
            // Status trace: isSending shows "sending" even when dates are hidden; isSent sets
            // "sent" but keeps the visibility chosen from shouldDisplayDate; neither hides the
            // status and leaves only the warning.
            if (chatMessage.isSending) {
                h.textViewIsSent.setText(activity.getString(R.string.envoiencours));
                h.textViewIsSent.setVisibility(View.VISIBLE);
            }
            else if (chatMessage.isSent)
                h.textViewIsSent.setText(activity.getString(R.string.envoye));
            else {
                h.textViewIsSent.setVisibility(View.GONE);
            }
        }
        else if (holder instanceof HolderPresentation) {
            HolderPresentation h = (HolderPresentation) holder;
            // Presentation rows are filled entirely by the fragment, which receives the holder and
            // the message.
            tchatFragment.setPresentationForHolder(h, chatMessage);
        }
    }



    @Override
    public int getItemCount() {
        return this.listeMessage.listeMessage.size();

    }

}
