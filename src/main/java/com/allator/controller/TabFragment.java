/*
 * Shows two lists on one screen, missions and chat rooms, and two tab views that switch which list
 * is visible. Missions come from an asynchronous Router request, chat rooms from ListChatRooms
 * read at once. Each update call replaces the list's adapter. onActivityCreated makes the first
 * call of both, once onCreateView has set the two RecyclerView fields that the tab listeners and
 * both update methods share. Those fields only point at live views while getView() is not null.
 */
package com.allator.controller;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.allator.Config;
import com.allator.R;
import com.allator.controller.adapter.chat.RecycleAdapterTchatRoom;
import com.allator.controller.adapter.mission.RecyclerAdapterMission;
import com.allator.model.Missions;
import com.allator.model.chat.chatroom.ListChatRooms;
import com.allator.model.requete.DuringTaskDo;
import com.allator.model.requete.ResponseRoute;
import com.allator.model.requete.Router;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Deux onglets : les missions et les salons de discussion. updateMissions et updateChatRoom ne
 * font rien tant que l'écran n'a pas de vue.
 */
public class TabFragment extends ParentFragment {

    /**
     * Both fields are assigned in onCreateView; until then they are null, and after the view is
     * destroyed they still point at the old views.
     */
    private RecyclerView recyclerViewMissions;
    private RecyclerView recyclerViewChatRooms;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_tab, container, false);
        recyclerViewMissions = rootView.findViewById(R.id.recyclerViewMissions);
        recyclerViewChatRooms = rootView.findViewById(R.id.recyclerViewChatRooms);
        recyclerViewMissions.setLayoutManager(new LinearLayoutManager(activity));
        recyclerViewChatRooms.setLayoutManager(new LinearLayoutManager(activity));

        rootView.findViewById(R.id.tabMissions).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only visibility changes; each list keeps its adapter and scroll position, so
                // switching tabs sends no request.
                recyclerViewMissions.setVisibility(View.VISIBLE);
                recyclerViewChatRooms.setVisibility(View.GONE);
            }
        });
        rootView.findViewById(R.id.tabChatRooms).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recyclerViewChatRooms.setVisibility(View.VISIBLE);
                recyclerViewMissions.setVisibility(View.GONE);
            }
        });
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // super runs first so the action bar and drawer are set up before the lists load;
        // getView() is already non-null here because onCreateView has returned.
        super.onActivityCreated(savedInstanceState);
        updateMissions();
        updateChatRoom();
    }

    public void updateMissions() {
        // May be called from outside the fragment at any time; without a view the recycler fields
        // would be null or stale, so the call does nothing.
        if (getView() == null) return;
        // The request carries an empty parameter map, and the answer arrives later through the
        // callback.
        Router.listMissions.withParameters(new HashMap<String, Object>()).duringTaskDo(DuringTaskDo.nothing).execute(activity, new ResponseRoute() {
            @Override
            public void onResponseJSON(JSONObject json) {
                // Une réponse NO (par exemple avant une reconnexion) laisse la liste telle quelle.
                if (getView() != null && json.optString(Config.REPANSWER).equals(Config.REPOK)) {
                    // The view is checked again because the fragment may have lost it while the
                    // request was pending; a new adapter replaces the whole list at once.
                    recyclerViewMissions.setAdapter(new RecyclerAdapterMission(activity, Missions.getMissions(activity, json.optJSONArray(Config.REPCONTENT))));
                }
            }
        });
    }

    public void updateChatRoom() {
        if (getView() == null) return;
        // Read at once, with no request, so the chat list is replaced within this call.
        recyclerViewChatRooms.setAdapter(new RecycleAdapterTchatRoom(activity, ListChatRooms.getListChatRoom(activity)));
    }
}
