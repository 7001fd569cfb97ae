/*
 * Handles local push broadcasts for MainActivity. Each Intent carries a string map under
 * Config.DATA, and the map's type field picks a handler. Chat, match and delete_re messages
 * refresh the chat room list, update refreshes missions, and other types are ignored. The receiver
 * calls back only into the activity it was built with, and it acts only while MainActivity keeps
 * it registered.
 */
package com.allator;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.allator.controller.TchatFragment;
import com.allator.model.CustomAlertDialog;
import com.allator.model.Error;

import java.util.HashMap;
import java.util.concurrent.Callable;

public class RegistrationBroadcastReceiver extends BroadcastReceiver {
    private MainActivity activity;

    public RegistrationBroadcastReceiver(MainActivity activity) {
        this.activity = activity;
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        // The map is cast unchecked from the DATA extra; its type and chat fields drive the
        // switches below.
        HashMap<String, String> hash = (HashMap<String, String>) intent.getExtras().get(Config.DATA);
        for (String key : intent.getExtras().keySet()) {
            Error.logError("clé", key);
        }
        switch (hash.get("type")) {
            case "chat": {
                processChat(hash);
                break;
            }
            case "match": {
                processMatch(hash);
                break;
            }
            case "update": {
                updateMissions(hash);
                break;
            }
            case "delete_re": {
                deleteRE(hash);
                break;
            }
            default:
                break;
        }
    }

    private void deleteRE(final HashMap<String, String> data) {
        activity.updateChatRoom();

    }

    private void updateMissions(final HashMap<String, String> hash) {
        activity.updateMissions();
    }

    private void processMatch(final HashMap<String, String> hash) {
        // Confirming opens the RE chat for the id_recruter value; the chat room refresh below runs
        // at once, without waiting for the dialog.
        CustomAlertDialog.createAlertDialogNoInput(activity, new Callable() {
            @Override
            public Object call() throws Exception {
                activity.envoiChatRE(hash.get("id_recruter"));

                return null;
            }
        }, activity.getString(R.string.congratulationre), activity.getString(R.string.ok), false, activity.getString(R.string.informations));
        activity.updateChatRoom();
    }

    private void processChat(final HashMap<String, String> hash) {
        // Only recruter_employee gets its own handling; help and all other values go straight to
        // the shared refresh.
        switch (hash.get("chat")) {
            case "recruter_employee": {
                processChatRE(hash);
                break;
            }
            case "help": {
                break;
            }
            default:
                break;
        }
        activity.updateChatRoom();
        // If a chat screen is open, it is updated in place as well.
        Fragment fragment = activity.getCurrentFragment();
        if (fragment instanceof TchatFragment) {
            TchatFragment chatFragment = (TchatFragment) fragment;
            chatFragment.update();
        }
    }

    private void processChatRE(final HashMap<String, String> hash) {

    }
}
