/*
 * Shows a fixed array of missions as rows and lets the user like or unlike each one through server
 * routes. Each bind shows either the apply button or the cancel button, based on the mission's
 * isLiked flag. A like first opens a dialog with the long description, and the request is sent
 * from that dialog's callable. After the server answers, the flag is changed in memory and the
 * whole list is redrawn, which swaps the visible button.
 */
package com.allator.controller.adapter.mission;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.allator.MainActivity;
import com.allator.R;
import com.allator.model.CustomAlertDialog;
import com.allator.model.Mission;
import com.allator.model.requete.ResponseRoute;
import com.allator.model.requete.Router;

import java.util.HashMap;
import java.util.concurrent.Callable;

import org.json.JSONObject;

/**
 * Classe RecyclerAdapterMission : pour assurer la gestion des actions utilisateur envoyées vers le serveur pour
 *                                 toutes les missions proposées dans l'application.
 */
public class RecyclerAdapterMission extends RecyclerView.Adapter<HolderMission> {
    private MainActivity activity;
    /**
     * The array is used as passed and indexed directly by position; its length is the item count.
     */
    Mission[] listeMissions;

    /**
     * Constructeur
     * @param activity the MainActivity
     * @param listeMissions La liste contenant toutes les missions
     */
    public RecyclerAdapterMission(MainActivity activity, Mission[] listeMissions) {
        this.activity = activity;
        this.listeMissions = listeMissions;
    }

    @Override
    public HolderMission onCreateViewHolder(ViewGroup parent, int viewType) {
        View inflatedView = LayoutInflater.from(parent.getContext()).inflate(R.layout.rowview_mission, parent, false);
        return new HolderMission(inflatedView);
    }

    @Override
    public int getItemViewType(int position) {
        // All rows use the same layout, so a single view type is returned.
        return 0;
    }

    @Override
    public void onBindViewHolder(final HolderMission holder, int position) {
        final Mission mission = listeMissions[position];

        com.allator.model.Error.logError("immonde mission", mission.toString());

        // Both branches set both buttons, because a recycled holder keeps the visibility of the
        // row it showed before; exactly one button ends up visible.
        if(mission.isLiked){
            holder.buttonAnnuler.setVisibility(View.VISIBLE);
            holder.buttonVoirPlus.setVisibility(View.GONE);
        }else{
            holder.buttonAnnuler.setVisibility(View.GONE);
            holder.buttonVoirPlus.setVisibility(View.VISIBLE);
        }

        holder.textViewDescriptionCourt.setText(mission.descriptif_court);
        holder.textViewValeur.setText(mission.valeur);

        holder.imageViewCategory.setImageBitmap(mission.category.image);
        // Listeners are replaced on every bind so that a recycled holder acts on its current
        // mission, captured here as final.
        holder.buttonAnnuler.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HashMap<String, Object> parameters = new HashMap<>();
                parameters.put("id_mission", mission.id_mission);
                Router.unlikeMission.withParameters(parameters).execute(activity, new ResponseRoute() {
                    @Override
                    public void onResponseJSON(JSONObject response) {
                        // The flag changes only once the server has responded;
                        // notifyDataSetChanged rebinds every row so this one shows the apply
                        // button again.
                        mission.isLiked = false;
                        notifyDataSetChanged();
                    }
                });
            }
        });
        holder.buttonVoirPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final HashMap<String, Object> parameters = new HashMap<>();
                parameters.put("id_mission", mission.id_mission);
                // The like request is sent only when the dialog invokes this callable, not when
                // the button is pressed.
                CustomAlertDialog.createAlertDialogNoInput(activity, new Callable() {
                    @Override
                    public Object call() throws Exception {
                        Router.likeMission.withParameters(parameters).execute(activity, new ResponseRoute() {
                            @Override
                            public void onResponseJSON(JSONObject response) {
                                mission.isLiked = true;
                                notifyDataSetChanged();

                                // A second dialog, with a null callback and a single OK button, is
                                // shown after the like succeeds.
                                CustomAlertDialog.createAlertDialogNoInput(activity,null, activity.getString(R.string.postulerencompte), activity.getString(R.string.ok),false, activity.getString(R.string.informations));

                            }
                        });
                        return null;
                    }
                }, mission.descriptif_long, activity.getString(R.string.postuler), true, activity.getString(R.string.informations));
            }
        });
    }

    @Override
    public int getItemCount() {
        return listeMissions.length;
    }
}
