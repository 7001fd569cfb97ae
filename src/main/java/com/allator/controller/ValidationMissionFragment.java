/*
 * Lets the user rate an employee's finished mission: a wheel offers four ratings and a text field
 * takes a review, and the validate button posts both through Router.postAvis. setInfo must be
 * called before onActivityCreated, which uses the first name for the prompt. On an "OK" answer the
 * local recruiter–employee chat rows whose id_room equals the employee id are deleted, a
 * confirmation snackbar is shown and the app is recreated.
 */
package com.allator.controller;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.allator.R;
import com.allator.controller.adapter.WheelAdapter;
import com.allator.controller.adapter.widget.OnWheelChangedListener;
import com.allator.controller.adapter.widget.WheelView;
import com.allator.model.Error;
import com.allator.model.SnackBar;
import com.allator.model.databases.chat.DatabaseRecruterEmployee;
import com.allator.model.requete.DuringTaskDo;
import com.allator.model.requete.ResponseRoute;
import com.allator.model.requete.Router;

import java.util.HashMap;

import org.json.JSONObject;

public class ValidationMissionFragment extends ParentFragment {

    private Button valider;
    private WheelView whAvis;
    private TextView textViewFairPlayAverse;
    private EditText editText;
    /**
     * Index of the selected wheel entry, 0 to 3, sent as "fairplay"; 0 is the first label.
     */
    private int noteAvis;
    String prenomEmployee;
    String idEmployee;

    /**
     * Fills the fields read later by onActivityCreated and postResult.
     */
    public void setInfo(String idEmpoyee, String prenomEmployee) {
        this.idEmployee = idEmpoyee;
        this.prenomEmployee = prenomEmployee;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_resultat, container, false);

        textViewFairPlayAverse = view.findViewById(R.id.ResultatFairplay);
        editText = view.findViewById(R.id.editText2);

        valider = view.findViewById(R.id.ResultatValider);
        whAvis = view.findViewById(R.id.ResultatWheelViewAvis);
        return view;
    }

    private void postResult() {
        HashMap<String, Object> parameters = new HashMap<String, Object>();

        // Wheel on the third label gives noteAvis 2, sent as fairplay 2.
        parameters.put("fairplay", noteAvis);
        parameters.put("avis", editText.getText().toString());

        Router.postAvis
                .withParameters(parameters)
                .duringTaskDo(DuringTaskDo.progressDial)
                .execute(activity, new ResponseRoute() {
                    @Override
                    public void onResponseJSON(JSONObject json) {
                        switch (json.optString("answer")) {
                            // The employee id is used as the id_room key, so this removes that
                            // room's chat rows before the app is recreated.
                            case "OK":
                                DatabaseRecruterEmployee db = new DatabaseRecruterEmployee(activity, activity);
                                db.deleteEntry("id_room", idEmployee);
                                SnackBar.createSnackBar(activity.getString(R.string.missionvalidated), null, activity);
                                activity.recreateApp();
                                break;
                            // Only "NO" shows an error; any other answer leaves the screen as is
                            // with no message.
                            case "NO":
                                Error.classicError(activity);
                                break;
                        }
                    }
                });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity.getSupportActionBar().setTitle(activity.getString(R.string.validationmission));

        final String[] avisPossible = {getString(R.string.parfait), getString(R.string.bien), getString(R.string.moyen), getString(R.string.decevant)};
        textViewFairPlayAverse.setText(getString(R.string.evaluateworkof) + " " + prenomEmployee);
        valider.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                postResult();
            }
        });

        // Set to 0 here so a press before the wheel moves still sends the first rating.
        noteAvis = 0;
        whAvis.setViewAdapter(new WheelAdapter(getContext(), avisPossible, 2));

        whAvis.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                noteAvis = newValue;
            }
        });
        // Set after the listener is added, so the selection starts on the first label, matching
        // noteAvis.
        whAvis.setCurrentItem(0);
    }
}
