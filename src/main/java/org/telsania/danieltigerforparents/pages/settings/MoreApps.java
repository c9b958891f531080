/*
 * Builds one row of the settings "more apps" list from an App: it inflates the more_app layout,
 * fills the short and long titles, loads the icon asynchronously with Picasso and hides the bottom
 * divider on the last row. Tapping the row sends an analytics event and opens the app's store
 * page, trying the market: scheme first and falling back to the web store URL.
 */
package org.telsania.danieltigerforparents.pages.settings;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.squareup.picasso.Picasso;

import org.telsania.danieltigerforparents.R;
import org.telsania.danieltigerforparents.activities.MainActivity;
import org.telsania.danieltigerforparents.model.App;

public class MoreApps {

    public static View CreateMoreAppsView(final MainActivity mainActivity, final App app, boolean isLast, ViewGroup parent){
        // attachToRoot is false, so the caller adds the returned view itself, as SettingsFragment
        // does with addView.
        View moreAppsView = mainActivity.getLayoutInflater().inflate(R.layout.more_app, parent, false);

        TextView shortTitle = (TextView)moreAppsView.findViewById(R.id.short_title);
        TextView longTitle = (TextView)moreAppsView.findViewById(R.id.long_title);
        ImageView imageView = (ImageView)moreAppsView.findViewById(R.id.image_view);

        shortTitle.setText(app.title);
        longTitle.setText(app.text);

        Picasso.with(mainActivity)
                .load(app.icon)
                .into(imageView);

        View borderBottom = moreAppsView.findViewById(R.id.border_bottom);
        if(isLast){
            borderBottom.setVisibility(View.GONE);
        }else{
            borderBottom.setVisibility(View.VISIBLE);
        }

        moreAppsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainActivity.mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Nav Bar - Settings")
                        .setAction(app.title)
                        .build());
                try {
                    // If no installed activity handles the market: URI, startActivity throws
                    // ActivityNotFoundException and the catch opens app.storeUrl in a viewer
                    // instead.
                    mainActivity.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + app.id)));
                } catch (ActivityNotFoundException anfe) {
                    mainActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(app.storeUrl)));
                }
            }
        });

        return moreAppsView;

    }
}
