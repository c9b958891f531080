/*
 * Builds the settings screen and wires each control to the application state held by
 * DanielTigerApplication: the app and song language radio groups, a notification switch, a
 * delete-all-photos dialog, the local PBS station link and a list of other apps. Current values
 * are applied to the widgets before their listeners are attached, so restoring state does not fire
 * the change handlers. Most actions also send a Google Analytics event under the "Nav Bar -
 * Settings" category through the activity's tracker. The station area depends on which station is
 * selected, so it is refreshed in onResume rather than when the view is built.
 */
package org.telsania.danieltigerforparents.pages.settings;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.LinkedList;

import org.telsania.danieltigerforparents.DanielTigerApplication;
import org.telsania.danieltigerforparents.R;
import org.telsania.danieltigerforparents.activities.MainActivity;
import org.telsania.danieltigerforparents.model.App;
import org.telsania.danieltigerforparents.model.Strategy;

public class SettingsFragment extends Fragment {

    String appLang;
    String songLang;
    ImageView stationLogo;
    TextView satationTitle;
    RadioGroup langAppRadioGroup;
    RadioGroup langSongRadioGroup;
    Switch notificationSwitch;
    LinearLayout moreAppsPanel;
    View deleteAllPhotos;
    TextView changeStation;
    View station;

    public SettingsFragment() {
        // Required empty public constructor
    }

    public static SettingsFragment newInstance(String param1, String param2) {
        SettingsFragment fragment = new SettingsFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.settings_fragment, container, false);
        rootView.findViewById(R.id.learn_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity)getActivity()).onLearnMoreClick();
            }
        });
        langAppRadioGroup = (RadioGroup) rootView.findViewById(R.id.app_lang);
        langSongRadioGroup = (RadioGroup) rootView.findViewById(R.id.song_lang);

        notificationSwitch = (Switch) rootView.findViewById(R.id.notification_switch);
        moreAppsPanel = (LinearLayout)rootView.findViewById(R.id.more_apps);
        deleteAllPhotos = rootView.findViewById(R.id.delete_photos);
        changeStation = (TextView) rootView.findViewById(R.id.change_station);
        station = rootView.findViewById(R.id.station);

        satationTitle = (TextView)rootView.findViewById(R.id.station_title);
        stationLogo = (ImageView)rootView.findViewById(R.id.station_logo);

        // Both values are read once when the view is built. The radio listeners below update these
        // fields as the selections change.
        appLang = DanielTigerApplication.getAppLang();
        songLang = DanielTigerApplication.getSongLang();

        // Only Spanish is checked here. For any other value, the radio group keeps whatever
        // checked state the layout gives it.
        if (appLang.compareTo("es") == 0) {
            ((RadioButton) rootView.findViewById(R.id.app_es)).setChecked(true);
        }

        if (songLang.compareTo("es") == 0) {
            ((RadioButton) rootView.findViewById(R.id.song_es)).setChecked(true);
        }

        notificationSwitch.setChecked(DanielTigerApplication.areNotificationsEnabled());

        // This listener is attached after the initial setChecked calls above. If it were
        // registered earlier, restoring a saved Spanish choice would run this handler and restart
        // the activity every time the view is created.
        langAppRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The language code comes from the checked button's tag; a button tagged "es"
                // yields "es".
                appLang = group.findViewById(checkedId).getTag().toString();

                ((MainActivity)getActivity()).mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Nav Bar - Settings")
                        .setAction("App Language")
                        .setLabel(appLang)
                        .build());

                // Changing the app language also sets the song language to the same code, so both
                // follow the interface language.
                DanielTigerApplication.setAppLang(appLang);
                DanielTigerApplication.setSongLang(appLang);

                // Data is reloaded for the new language. The activity is then finished and
                // restarted with its own intent, with FRAGMENT_FIELD set to FRAGMENT_SETTINGS, so
                // the new instance can return to this page with every screen rebuilt.
                DanielTigerApplication.getData().loadData();
                Intent intent = getActivity().getIntent();
                intent.putExtra(DanielTigerApplication.FRAGMENT_FIELD, DanielTigerApplication.FRAGMENT_SETTINGS);
                getActivity().finish();
                startActivity(intent);
            }
        });

        langSongRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                songLang = group.findViewById(checkedId).getTag().toString();

                ((MainActivity)getActivity()).mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Nav Bar - Settings")
                        .setAction("Song Language")
                        .setLabel(songLang)
                        .build());

                // Unlike the app language, a song language change only reloads the data and
                // rebuilds the tabbed fragments, without restarting the activity.
                DanielTigerApplication.setSongLang(songLang);

                DanielTigerApplication.getData().loadData();
                ((MainActivity)getActivity()).createTabbedFragments();
            }
        });

        deleteAllPhotos.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

                builder.setMessage(R.string.settings_delete_all_photos)
                        .setTitle(R.string.settings_delete_photos);
                builder.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Deletes every .jpg, .3gp or .mp4 file in the app's internal files
                        // directory. It then gives each strategy an empty photo list, so the
                        // in-memory data matches the emptied folder.
                        File data =  DanielTigerApplication.getAppContext().getFilesDir();

                        for (File file : data.listFiles()) {
                            if (file.getName().endsWith(".jpg")||
                                    file.getName().endsWith(".3gp") ||
                                    file.getName().endsWith(".mp4")) {
                                File f = new File(data, file.getName());
                                f.delete();
                            }
                        }
                        for(Strategy s : DanielTigerApplication.getData().strategies){
                            s.photos = new LinkedList<>();
                        }
                    }
                });
                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // User cancelled the dialog
                    }
                });

                AlertDialog dialog = builder.create();
                dialog.show();
            }
        });

        // Registered after setChecked on the switch, so showing the stored preference neither
        // writes it back nor logs an event. Each user toggle saves the new state and logs "Opt
        // true" or "Opt false".
        notificationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                DanielTigerApplication.setNotificationsEnabled(isChecked);

                ((MainActivity)getActivity()).mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Nav Bar - Settings")
                        .setAction("Push Notifications")
                        .setLabel("Opt " + isChecked)
                        .build());
            }
        });

        changeStation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity)getActivity()).onChangeStation();
            }
        });

        station.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity)getActivity()).mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Nav Bar - Settings")
                        .setAction("Local Station Button")
                        .build());

                // Opens the selected station's url with ACTION_VIEW, letting the system pick a
                // browser or another handler.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(DanielTigerApplication.getData().selectedStation.url));
                getActivity().startActivity(intent);
            }
        });

        // count runs from 1 to n, so isLast (count > n - 1) is true only for the final app. With 3
        // apps, counts 1, 2 and 3 are compared against 2, and only 3 passes, which hides that
        // row's divider.
        int count = 0;
        for (App app : DanielTigerApplication.getData().apps) {
            count ++;
            moreAppsPanel.addView(MoreApps.CreateMoreAppsView((MainActivity)getActivity(), app, count > DanielTigerApplication.getData().apps.size() - 1, moreAppsPanel));
        }

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        getActivity().setTitle(R.string.title_settings);

        // Clears savedStrategy each time the settings page is shown.
        DanielTigerApplication.savedStrategy = null;

        // An empty callsign means no station has been chosen, so the button invites the user to
        // choose one and the station link is hidden. Otherwise the button offers a change and the
        // link is shown.
        if(DanielTigerApplication.getData().selectedStation.callsign.isEmpty()){
            changeStation.setText(R.string.settings_local_choose);
            station.setVisibility(View.GONE);
        }else {
            changeStation.setText(R.string.settings_local_change);
            station.setVisibility(View.VISIBLE);

            // The logo and title are updated together, and only when the icon URL is non-null and
            // non-empty. With no icon, the title view is left as it was.
            if (DanielTigerApplication.getData().selectedStation.icon != null && !DanielTigerApplication.getData().selectedStation.icon.isEmpty()) {
                Picasso.with(getActivity()).load(DanielTigerApplication.getData().selectedStation.icon).into(stationLogo);
                satationTitle.setText(DanielTigerApplication.getData().selectedStation.title);
            }
        }
    }
}
