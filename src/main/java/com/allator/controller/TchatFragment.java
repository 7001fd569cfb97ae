/*
 * Shows one chat conversation, either a recruiter–employee chat (re) or a help chat, chosen by
 * typeChat. setArguments must run before the view is built: it picks the chat database and loads
 * the room's last info row, which later acts as the template for each outgoing message. Loads and
 * sends run in order on messageExecutor's single thread, and the list is redrawn on the UI thread.
 * A send first writes a local row with is_sent "2", then calls the matching Router, and the
 * server's answer marks the row "1" (sent, with the server date) or "0" (unsent). Each change
 * reloads the whole list through fetchMessage.
 */
package com.allator.controller;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.allator.Config;
import com.allator.MainActivity;
import com.allator.R;
import com.allator.controller.adapter.chat.Holder.HolderPresentation;
import com.allator.controller.adapter.chat.RecycleAdapterTchat;
import com.allator.model.Category;
import com.allator.model.CustomAlertDialog;
import com.allator.model.Date;
import com.allator.model.Error;
import com.allator.model.InternetManagement;
import com.allator.model.SessionManager;
import com.allator.model.chat.chatmessage.ChatMessageHelp;
import com.allator.model.chat.chatmessage.ChatMessageParent;
import com.allator.model.chat.chatmessage.ChatMessageRecruterEmployee;
import com.allator.model.chat.chatmessage.ListeMessage;
import com.allator.model.chat.chatmessage.TypeChat;
import com.allator.model.databases.chat.DatabaseChatParent;
import com.allator.model.databases.chat.DatabaseHelp;
import com.allator.model.databases.chat.DatabaseRecruterEmployee;
import com.allator.model.requete.ResponseRoute;
import com.allator.model.requete.Router;

import java.util.HashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

// Le fragement est capable de distinguer de quel type de chat il s'agit
// indispensable de passer les types args
public class TchatFragment extends ParentFragment {

    // ***************
    // information
    public String idRoom;                    // c'est la room d'un employeur pour un job
    /**
     * Every switch in this class handles only re and help; for any other value, the switches fall
     * through and leave their results null or unchanged.
     */
    public TypeChat typeChat;       // c'est une variable qui permet de s'y retrouver
    /**
     * Set in setArguments from getDatabase; holds the local rows for the room and is read by every
     * fetch and written by every send.
     */
    public DatabaseChatParent db;
    // info concernant la conversation en question
    public HashMap<String, String> infoTchat;
    /**
     * Stored by setArguments but not read elsewhere in this class.
     */
    private Category category;

    // messages
    public ListeMessage listeMessage = new ListeMessage();
    /**
     * Replaced with a new adapter on every fetch instead of being notified, so scroll position is
     * set again after each reload.
     */
    public RecycleAdapterTchat adapterTchat;
    public RecyclerView recyclerViewMessage;
    private LinearLayoutManager linearLayoutManager;

    // widget
    public EditText editText;
    public ImageView sendButton;

    /**
     * Not assigned or read anywhere in this class.
     */
    public Bitmap bitmapPresentation;

    public ProgressBar progressBar;

    public static final String MENU = "MENU";


    /**
     * Key column that updateEntry and deleteEntry use to find a single message row.
     */
    public static final String IDMESSAGE = "_id"; // pour la bdd

    //***********
    // L'ensemble des modifications du l'activit√©
    public void setPresentationForHolder(HolderPresentation holder, ChatMessageParent chatMessageParent) {
        // The presentation header shows a per-type icon and text, and its upper text is always
        // blank.
        switch (typeChat) {
            case re:
                holder.textViewBas.setText(activity.getString(R.string.re_presentation));
                holder.imageView.setImageBitmap(BitmapFactory.decodeResource(activity.getResources(), R.drawable.valise));
                holder.textViewHaut.setText("");
                break;
            case help:
                holder.textViewBas.setText(getString(R.string.helppresentation));
                holder.imageView.setImageBitmap(BitmapFactory.decodeResource(activity.getResources(), R.drawable.appicon));
                holder.textViewHaut.setText("");
                break;
        }
    }

    public void setTitle() {
        switch (typeChat) {
            case re:
                // Reads the room's info row again instead of using infoTchat, so the title follows
                // the database even after sends have changed the cached map.
                activity.getSupportActionBar().setTitle(db.getLastInfoTchat("id_room", idRoom).get("prenom_recruter"));
                break;
            case help:
                activity.getSupportActionBar().setTitle(getString(R.string.serviceclient));
                break;
        }
    }

    /**
     * Returns null when typeChat matches neither case, and setArguments would then fail on
     * db.getLastInfoTchat.
     */
    public DatabaseChatParent getDatabase(MainActivity activity) {
        DatabaseChatParent parent = null;
        switch (typeChat) {
            case re:
                parent = new DatabaseRecruterEmployee(activity, activity);
                break;
            case help:
                parent = new DatabaseHelp(activity, activity);
                break;
        }
        return parent;
    }


    /**
     * Must be called before onActivityCreated: setTitle, fetchMessage and sendMessage all depend
     * on typeChat, db and infoTchat being set here.
     */
    public void setArguments(TypeChat typeChat, String idRoom, Category category, MainActivity activity) {
        this.idRoom = idRoom;
        this.typeChat = typeChat;
        db = getDatabase(activity);
        infoTchat = db.getLastInfoTchat("id_room", idRoom);
        this.category = category;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tchat_parent, container, false);

        editText = view.findViewById(R.id.editText);
        editText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the input drops back to the first page and scrolls to position 0, which
                // the reversed layout draws at the bottom.
                nombreTop = 1;
                linearLayoutManager.scrollToPosition(0);
                recyclerViewMessage.scrollToPosition(0);
            }
        });
        sendButton = view.findViewById(R.id.TchatSend);
        progressBar = view.findViewById(R.id.progressBarIntra);

        recyclerViewMessage = view.findViewById(R.id.recyclerView);
        recyclerViewMessage.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // With reverse layout the highest index is drawn at the top. This fires when
                // scrolling settles with the top item visible.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && linearLayoutManager.findLastVisibleItemPosition() == listeMessage.listeMessage.size() - 1) {
                    // Only triggers when scrolling stops, not for every scroll frame, so one fling
                    // asks for at most one more page.
                    loadMoreMessage();
                }
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Returning to the fragment goes back to a single page; the next fetch loads
        // Config.NUMBER_LIMIT_MESSAGES rows again.
        nombreTop = 1;
    }

    /**
     * Same reload as fetchMessage but keeps the view near the top, used after loading an older
     * page so the reader is not sent back to the newest message.
     */
    private void fetchMessageWithoutScroll() {
        progressBar.setVisibility(View.VISIBLE);
        messageExecutor.submit(new Runnable() {
            @Override
            public void run() {
                // Row count grows with nombreTop: with a limit of 20 and nombreTop 3, 60 rows are
                // read, so each page reloads all earlier rows too.
                Cursor cursor = db.getMessageAfterId("id_room", idRoom, Config.NUMBER_LIMIT_MESSAGES * nombreTop);
                ListeMessage listeMessageNew = new ListeMessage();
                while (cursor.moveToNext()) {
                    switch (typeChat) {
                        case re:
                            listeMessageNew.addMessage(new ChatMessageRecruterEmployee(activity, cursor));
                            break;
                        case help:
                            listeMessageNew.addMessage(new ChatMessageHelp(activity, cursor));
                            break;
                    }
                }
                cursor.close();
                // listeMessage and adapterTchat are replaced on the executor thread, before the UI
                // runnable sets the adapter; the scroll listener reads listeMessage from the UI
                // thread.
                listeMessage = listeMessageNew;
                listeMessage.moulinette();
                adapterTchat = new RecycleAdapterTchat(activity, TchatFragment.this, listeMessage);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.GONE);
                        recyclerViewMessage.setAdapter(adapterTchat);
                        recyclerViewMessage.setVisibility(View.VISIBLE);

                        // Scrolls to three rows below the highest index, which is near the top in
                        // reverse layout; with 60 messages it targets position 56.
                        linearLayoutManager.scrollToPosition(listeMessage.listeMessage.size() - 4);
                        recyclerViewMessage.scrollToPosition(listeMessage.listeMessage.size() - 4);
                    }
                });
            }
        });
    }

    /**
     * Full reload of the current page count that ends at position 0; every send, answer and
     * failure path calls this.
     */
    private void fetchMessage() {
        progressBar.setVisibility(View.VISIBLE);
        messageExecutor.submit(new Runnable() {
            @Override
            public void run() {
                Cursor cursor = db.getMessageAfterId("id_room", idRoom, Config.NUMBER_LIMIT_MESSAGES * nombreTop);
                ListeMessage listeMessageNew = new ListeMessage();
                while (cursor.moveToNext()) {
                    switch (typeChat) {
                        case re:
                            listeMessageNew.addMessage(new ChatMessageRecruterEmployee(activity, cursor));
                            // Builds a second message object from the same cursor row only to log
                            // its content.
                            Error.logError("connard", new ChatMessageRecruterEmployee(activity, cursor).content);
                            break;
                        case help:
                            listeMessageNew.addMessage(new ChatMessageHelp(activity, cursor));
                            break;
                    }
                }
                cursor.close();
                listeMessage = listeMessageNew;
                listeMessage.moulinette();
                adapterTchat = new RecycleAdapterTchat(activity, TchatFragment.this, listeMessage);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.GONE);
                        recyclerViewMessage.setAdapter(adapterTchat);
                        // Position 0 is drawn at the bottom in reverse layout, so the view returns
                        // to that end after every reload.
                        linearLayoutManager.scrollToPosition(0);
                        recyclerViewMessage.scrollToPosition(0);
                        recyclerViewMessage.setVisibility(View.VISIBLE);

                    }
                });
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Reverse layout draws position 0 at the bottom and the highest index at the top; the
        // scroll checks in this class depend on that.
        linearLayoutManager = new LinearLayoutManager(activity);
        linearLayoutManager.setReverseLayout(true);
        recyclerViewMessage.setLayoutManager(linearLayoutManager);

        setTitle();

        // First load happens here, after the layout manager is set, because the fetch callbacks
        // scroll through linearLayoutManager.
        fetchMessage();

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String message = editText.getText().toString();
                // The field is cleared before sending, so the text survives only in the local row
                // and the request.
                editText.setText("");

                sendMessage(message);
            }
        });

    }

    /**
     * Number of pages loaded; loadMoreMessage raises it and onResume or a tap on the input resets
     * it to 1.
     */
    protected int nombreTop = 1;

    /**
     * Assumes listeMessage holds at least one message. When the element at the highest index has
     * idSender "0", no further page is requested.
     */
    public void loadMoreMessage() {
        if (!listeMessage.listeMessage.get(listeMessage.listeMessage.size() - 1).idSender.equals("0")) {
            nombreTop++;
            fetchMessageWithoutScroll();
        }
    }

    /**
     * Every chat type sends "msg"; re also sends id_recruter from the room's info row, and help
     * sends nothing else.
     */
    protected HashMap<String, Object> getParametersMessage(final String message) {
        HashMap<String, Object> parameters = new HashMap<String, Object>();

        parameters.put("msg", message);

        switch (typeChat) {
            case re:
                parameters.put("id_recruter", infoTchat.get("id_recruter"));
                break;
        }
        return parameters;
    }

    /**
     * A single thread, so fetches and sends run one after another in the order submitted.
     */
    public ExecutorService messageExecutor = Executors.newSingleThreadExecutor();


    /**
     * Stores the server's date on row id and sets is_sent to "1", then reloads; this posts to the
     * UI thread even when the caller is already on it.
     */
    private void actionMessageIsSent(final AtomicInteger id, final String date) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                HashMap<String, String> hash = new HashMap<String, String>();
                hash.put(IDMESSAGE, String.valueOf(id.get()));
                hash.put("date", date);        // on update la date fabriquer en locale a la date serveur
                hash.put("is_sent", "1");
                db.updateEntry(IDMESSAGE, hash);
                fetchMessage();
            }
        });

    }

    /**
     * Runs on the caller's thread; the send callbacks call it from the UI thread.
     */
    private void actionMessageIsNotSent(final AtomicInteger id) {
        HashMap<String, String> hash = new HashMap<String, String>();
        hash.put(IDMESSAGE, String.valueOf(id.get()));
        hash.put("is_sent", "0");
        db.updateEntry(IDMESSAGE, hash);
        fetchMessage();
    }

    /**
     * Returns null when typeChat matches neither case.
     */
    public Router getRouteWithParameters(HashMap<String, Object> parameters) {

        Router router = null;
        switch (typeChat) {
            case re:
                router = Router.reChat.withParameters(parameters);
                break;
            case help:
                router = Router.helpChat.withParameters(parameters);
                break;
        }
        return router;
    }

    public void sendMessage(final String message) {

        // Set by the insert below. AtomicInteger gives the anonymous classes a shared, settable
        // holder, since captured locals must be effectively final.
        final AtomicInteger id = new AtomicInteger();
        // Empty text does nothing: no row, no request and the button stays fully opaque.
        if (message.length() > 0) {
            // Half alpha marks a send in progress; every answer branch brings it back to 1, but
            // the exception path does not.
            sendButton.setAlpha(0.5f);

            // The local row is written before the request, with the current time, is_read "1",
            // is_sent "2" and the current user as sender, and shown as sending. The answer then
            // marks it sent or unsent.
            infoTchat.put("date", Date.getDateServeur());
            infoTchat.put("msg", message);
            infoTchat.put("is_read", "1");
            infoTchat.put("is_sent", "2");
            infoTchat.put("id_sender", SessionManager.getSession(activity).getIdUser());
            // insertEntry returns a long that is cast to int to become the row id every later
            // update uses.
            id.set((int) db.insertEntry(infoTchat));
            // Reload right after the insert so the "sending" row shows before the server answers.
            fetchMessage();
            final HashMap<String, Object> parameters = getParametersMessage(message);
            final Router router = getRouteWithParameters(parameters);

            final ResponseRoute responseRoute = new ResponseRoute() {


                // La structure du code etant identique lors de l'envoie d'un message
                // seul le server rep change pour valider le message
                @Override
                public void onResponseJSON(JSONObject json) {

                    // optString yields "" for a missing answer, which lands in default and marks
                    // the row unsent like "NO".
                    switch (json.optString("answer")) {
                        case "OK":

                            // actionMessageIsSent sets is_sent to "1".
                            //   ne pas utiliser l'id dans une condition car si supprimer ailleurs de la BDD cela ne sert a rien d'update
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    String date = json.optString("date");

                                    actionMessageIsSent(id, date);
                                    sendButton.setAlpha(1f);
                                }
                            });
                            break; //ok, tout c'est bien passé, on enregistre le status du tchat à 2 (le message est bien sortis des locaux)
                        case "NO":
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    actionMessageIsNotSent(id);
                                    sendButton.setAlpha(1f);
                                }
                            });
                            break; //no, plus succes
                        default:
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    actionMessageIsNotSent(id);
                                    sendButton.setAlpha(1f);
                                }
                            });
                            break;
                    }
                }
            };

            // The request is started from the executor thread via executeSameThread, so it queues
            // behind any pending fetch.
            messageExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    try {
                        router.executeSameThread(activity, responseRoute);
                    } catch (Exception e) {
                        Error.logError("erreur chat", e.toString());
                        // Any exception from the request marks row id as unsent and reloads, on the
                        // UI thread.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                onFailedSameThreadMessageDo(id);
                            }
                        });
                    }
                }
            });

        }
    }


    /**
     * Always marks row id unsent, reloads and shows the generic error; the connection dialog is
     * added only when there is no connection.
     */
    public void onFailedSameThreadMessageDo(AtomicInteger id) {
        if (!InternetManagement.isConnected(activity)) {
            // No callback is passed, so dismissing this dialog only closes it.
            CustomAlertDialog.createAlertDialogNoInput(activity, null, activity.getString(R.string.connexionprobleme), activity.getString(R.string.ok), false, activity.getString(R.string.informations));
        }
        HashMap<String, String> hash = new HashMap<String, String>();
        hash.put(IDMESSAGE, String.valueOf(id.get()));
        hash.put("is_sent", "0");
        db.updateEntry(IDMESSAGE, hash); // update la valeur 'is sent' pour plus tard, pour ensuite retenter l'envoi du message
        fetchMessage();
        Error.classicError(activity);
    }

    // cette action sart a renvoyer un message qui n'est pas partie
    public void sendMessageUnsent(final ChatMessageParent chatMessageParent) {
        // Filled before the request and copied, so the copy holds this content whatever the server
        // answers or a later send writes into the template.
        infoTchat.put("msg", chatMessageParent.content);
        infoTchat.put("is_read", "1");
        infoTchat.put("is_sent", "2");
        infoTchat.put("id_sender", SessionManager.getSession(activity).getIdUser());
        // The date in the copy is whatever the template last held; actionMessageIsSent overwrites
        // it with the server date on success.
        final HashMap<String, String> infoMessage = new HashMap<String, String>(infoTchat);

        final HashMap<String, Object> parameters = getParametersMessage(chatMessageParent.content);
        final Router router = getRouteWithParameters(parameters);

        final ResponseRoute responseRoute = new ResponseRoute() {

            @Override
            public void onResponseJSON(JSONObject json) {
                switch (json.optString("answer")) {
                    case "OK":
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                String date = json.optString("date");

                                String idMessage = chatMessageParent.id;

                                // The old row is deleted and a copy inserted, so the resent
                                // message gets a new id and sits at the end of the room's rows.
                                db.deleteEntry(IDMESSAGE, idMessage);

                                int id = (int) db.insertEntry(infoMessage);
                                //   ne pas utiliser l'id dans une condition car si supprimer ailleurs de la BDD cela ne sert a rien d'update
                                actionMessageIsSent(new AtomicInteger(id), date);
                            }
                        });
                        break; //ok, tout c'est bien passé, on enregistre le status du tchat à 2 (le message est bien sortis des locaux)
                    // On "NO" the old row is kept unchanged, so it can be resent again, and the
                    // generic error is shown.
                    case "NO":
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                fetchMessage();
                                Error.classicError(activity);

                            }
                        });
                        break; //no, plus succes
                    // Any other answer only reloads, with no error message.
                    default:
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                fetchMessage();

                            }
                        });
                        break;
                }
            }
        };
        messageExecutor.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    router.executeSameThread(activity, responseRoute);
                } catch (Exception e) {
                    Error.logError("erreur chat", e.toString());
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!InternetManagement.isConnected(activity)) {
                                // Here the dialog's callback restarts the app through recreateApp,
                                // unlike the dialog in onFailedSameThreadMessageDo.
                                CustomAlertDialog.createAlertDialogNoInput(activity, new Callable() {
                                    @Override
                                    public Object call() throws Exception {
                                        activity.recreateApp();
                                        return null;
                                    }
                                }, activity.getString(R.string.connexionprobleme), activity.getString(R.string.ok), false, activity.getString(R.string.informations));
                            }
                            fetchMessage();
                            Error.classicError(activity);
                        }
                    });
                    e.printStackTrace();
                }
            }
        });
    }




    /**
     * Public reload hook that runs the same full reload as a send.
     */
    public void update() {
        fetchMessage();
    }
}
