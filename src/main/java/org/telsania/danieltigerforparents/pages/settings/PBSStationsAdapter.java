/*
 * Feeds a RecyclerView with PBS stations. Each row shows the station title and icon, a checkmark
 * when its callsign matches the application's selected station, and a bottom divider on every row
 * except the last. The list is held by reference, so the owning fragment can change it in place
 * and then call notifyDataSetChanged. Tapping a row stores that station as the selected one and
 * navigates back through the activity.
 */
package org.telsania.danieltigerforparents.pages.settings;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.List;

import org.telsania.danieltigerforparents.DanielTigerApplication;
import org.telsania.danieltigerforparents.R;
import org.telsania.danieltigerforparents.activities.MainActivity;
import org.telsania.danieltigerforparents.model.Station;
import org.telsania.danieltigerforparents.model.Strategy;

/**
 * {@link RecyclerView.Adapter} that can display a {@link Station}.
 */
public class PBSStationsAdapter extends RecyclerView.Adapter<PBSStationsAdapter.ViewHolder> {

    private List<Station> stations;
    MainActivity mainActivity;

    public PBSStationsAdapter(List<Station> items, MainActivity activity) {
        stations = items;
        mainActivity = activity;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.settings_pbs_station_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        holder.title.setText(stations.get(position).title);

        // Icons are only requested for a non-empty URL, and dark_overlay shows while Picasso loads
        // the image.
        if(!stations.get(position).icon.isEmpty()){
            Picasso.with(mainActivity)
                    .load(stations.get(position).icon)
                    .placeholder(R.drawable.dark_overlay)
                    .into(holder.image);
        }

        // With 4 stations, only position 3 hides the divider. Visibility is set in both branches
        // because a recycled holder keeps the previous row's state.
        if(position == stations.size() - 1){
            holder.border.setVisibility(View.GONE);
        }else{
            holder.border.setVisibility(View.VISIBLE);
        }

        if(DanielTigerApplication.getData().selectedStation.callsign.equals(stations.get(position).callsign)){
            holder.checked.setVisibility(View.VISIBLE);
        }else{
            holder.checked.setVisibility(View.GONE);
        }

        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selection is stored before onBackPressed, so the settings screen reads the
                // new station when it resumes.
                DanielTigerApplication.getData().selectStation(stations.get(position));
                mainActivity.onBackPressed();
            }
        });
    }

    @Override
    public int getItemCount() {
        return stations.size();
    }

    /**
     * Looks up the row's child views once per inflated row, so binding does not search the layout
     * again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView title;
        public final ImageView image;
        public final View border;
        public final ImageView checked;
        public Strategy strategy;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            title = (TextView) view.findViewById(R.id.title);
            image = (ImageView) view.findViewById(R.id.image_view);
            checked = (ImageView) view.findViewById(R.id.checked);
            border = view.findViewById(R.id.border_bottom);
        }
    }
}
