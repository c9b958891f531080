/*
 * Lets the user pick a PBS station by ZIP code or by current location. PBSApiHelper receives both
 * station lists and a ResponseCallback. The adapter displays filledStations, and the callback
 * refreshes it and writes any returned ZIP into the header. On first creation, a ZIP already
 * stored on the selected station starts a lookup immediately. The root view and lists are built
 * once and reused on later onCreateView calls.
 */
package org.telsania.danieltigerforparents.pages.settings;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.util.LinkedList;

import org.telsania.danieltigerforparents.DanielTigerApplication;
import org.telsania.danieltigerforparents.R;
import org.telsania.danieltigerforparents.activities.MainActivity;
import org.telsania.danieltigerforparents.intefraces.ResponseCallback;
import org.telsania.danieltigerforparents.model.Station;
import org.telsania.danieltigerforparents.utils.PBSApiHelper;

public class PBSStationsFragment extends Fragment {

    RecyclerView recyclerView;
    private LinkedList<Station> stations;
    private LinkedList<Station> filledStations;
    PBSStationsAdapter adapter;
    TextView zipValue;
    TextView zipText;
    View zipView;
    View rootView;
    ResponseCallback callback;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Returning the cached view keeps the loaded stations, the adapter and the shown ZIP when
        // the fragment's view is requested again, instead of inflating and querying a second time.
        if(rootView != null) return rootView;

        stations = new LinkedList<>();
        filledStations = new LinkedList<>();

        rootView = inflater.inflate(R.layout.settings_pbs_stations, container, false);
        recyclerView = (RecyclerView)rootView.findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        zipView = rootView.findViewById(R.id.zip);
        zipText = (TextView) rootView.findViewById(R.id.zip_text);
        zipValue = (TextView)rootView.findViewById(R.id.zip_value);

        // onResponse calls adapter.notifyDataSetChanged, so the adapter assigned further down must
        // exist before a response arrives. An empty response string leaves the shown ZIP
        // unchanged. Errors are ignored, and the list stays as it is.
        callback = new ResponseCallback() {
            @Override
            public void onResponse(String responseString) {
                adapter.notifyDataSetChanged();

                if(!responseString.isEmpty()){
                    zipValue.setText(responseString);
                }
            }

            @Override
            public void onError(String errorString, Exception e) {
            }
        };

        zipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
                alertDialogBuilder.setTitle(R.string.settings_enter_zip);

                final EditText input = new EditText(getActivity());
                // The phone input type brings up a numeric keypad for entering the ZIP.
                input.setInputType(InputType.TYPE_CLASS_PHONE);
                alertDialogBuilder.setView(input);

                alertDialogBuilder
                        .setNeutralButton(R.string.settings_current_location,new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int id) {
                                // Clearing and notifying first removes the previous results from
                                // the screen while the location lookup runs.
                                filledStations.clear();
                                adapter.notifyDataSetChanged();
                                PBSApiHelper.getStationsAuto(getActivity(), stations, filledStations, callback);
                            }

                        });

                alertDialogBuilder
                        .setPositiveButton(R.string.settings_ok,new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int id) {
                                filledStations.clear();
                                adapter.notifyDataSetChanged();
                                // Uses the same clear-then-query order as the location button, but
                                // looks up the ZIP typed into the dialog.
                                PBSApiHelper.getStationsByZip(getActivity(), stations, filledStations, input.getText().toString(), callback);
                            }

                        })
                        .setNegativeButton(R.string.settings_cancel,new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int id) {
                                dialog.cancel();
                            }
                        });

                // create alert dialog
                AlertDialog alertDialog = alertDialogBuilder.create();

                // show it
                alertDialog.show();
            }
        });
        // Get station info
        if(!DanielTigerApplication.getData().selectedStation.zip.isEmpty()) {
            // The stored ZIP is shown at once, rather than waiting for the callback, which only
            // overwrites it with a non-empty response.
            PBSApiHelper.getStationsByZip(getActivity(), stations, filledStations, DanielTigerApplication.getData().selectedStation.zip, callback);
            zipValue.setText(DanielTigerApplication.getData().selectedStation.zip);
        }

        // The adapter wraps filledStations itself, so anything added to that list appears after
        // the next notifyDataSetChanged.
        adapter = new PBSStationsAdapter(filledStations, (MainActivity) getActivity());
        recyclerView.setAdapter(adapter);
        return rootView;
    }

    /**
     * The activity title is set on each resume rather than once in onCreateView, so it comes back
     * whenever this page becomes visible again.
     */
    public void onResume(){
        super.onResume();
        ((MainActivity)getActivity()).setTitle(R.string.settings_location_title);
    }
}
