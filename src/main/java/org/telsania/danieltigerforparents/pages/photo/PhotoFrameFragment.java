/*
 * Shows one strategy's photos and videos full-screen in a ViewPager, with the capture time, a
 * share button and a delete button. The pager is fed by PhotoFramePagerAdapter over
 * strategy.photos, and photo and position follow the selected page through onPageSelected. When
 * other photos remain, a delete runs in two steps: the pager first moves to a neighbour while
 * resetOnDelete is set, then, once scrolling goes idle, resetAdapter removes the photo from the
 * list and rebuilds the adapter. Video playback is started from onResume and resetAdapter, and
 * stopped in onPause and before a delete.
 */
package org.telsania.danieltigerforparents.pages.photo;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;

import java.io.File;

import org.ocpsoft.prettytime.PrettyTime;
import org.telsania.danieltigerforparents.DanielTigerApplication;
import org.telsania.danieltigerforparents.R;
import org.telsania.danieltigerforparents.activities.MainActivity;
import org.telsania.danieltigerforparents.model.Media;
import org.telsania.danieltigerforparents.model.Strategy;
import org.telsania.danieltigerforparents.utils.Share;

public class PhotoFrameFragment extends Fragment {
    Media photo;
    View rootView;
    TextView dateTaken;
    Strategy strategy;
    ViewPager pager;
    PhotoFramePagerAdapter pagerAdapter;
    int positionAfterDelete;
    int position;
    /**
     * True between a confirmed delete and the rebuild in resetAdapter; while it is set, page
     * selections and further delete confirmations are ignored.
     */
    boolean resetOnDelete = false;
    Context appContext = DanielTigerApplication.getAppContext();
    Media photoForDelete;

    /**
     * The Media is kept only in a field, not in the arguments Bundle; onCreateView returns no view
     * while it is null.
     */
    public static PhotoFrameFragment newInstance(Media photo) {
        PhotoFrameFragment fragment = new PhotoFrameFragment();
        fragment.photo = photo;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        if (photo == null) {
            return null;
        }
        rootView = inflater.inflate(R.layout.photo_frame, container, false);
        dateTaken = (TextView) rootView.findViewById(R.id.date_taken);
        pager = (ViewPager) rootView.findViewById(R.id.pager);
        View deleteButton = rootView.findViewById(R.id.delete_button);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                if (photo.type == Media.MediaType.PICTURE) {
                    builder
                            .setMessage(R.string.dialog_message)
                            .setTitle(R.string.dialog_title);
                } else {
                    builder
                            .setMessage(R.string.dialog_message_video)
                            .setTitle(R.string.dialog_title);
                }
                builder.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A delete is already waiting for the pager to settle, so a second
                        // confirmation is ignored.
                        if (resetOnDelete) {
                            return;
                        }
                        // Retrieves files dir from Android
                        File androidFileRef = appContext.getFilesDir();
                        // Targets the photo
                        File photoRef = new File(androidFileRef, photo.filename);
                        // Deletes the photo
                        photoRef.delete();
                        // The playing page is stopped before the list changes so its player is not
                        // left running.
                        pagerAdapter.stopVideo(position);
                        // With other photos left, the pager scrolls to a neighbour first and the
                        // list is changed later in resetAdapter, once the scroll settles.
                        // positionAfterDelete is the neighbour's index after removal: deleting B
                        // at 1 from [A, B, C] moves to 0, which stays 0 in [A, C]; deleting A at 0
                        // moves to 1 (B), which becomes index 0 in [B, C].
                        if (strategy.photos.size() > 1) {
                            resetOnDelete = true;
                            if (position == 0) {
                                pager.setCurrentItem(1);
                                positionAfterDelete = 0;
                            } else {
                                pager.setCurrentItem(position -1);
                                positionAfterDelete = position - 1;
                            }
                            photoForDelete = photo;
                        } else {
                            // The last photo is removed at once and the fragment is left with a
                            // back press, since no page would remain.
                            photo.strategy.photos.remove(photo);
                            getActivity().onBackPressed();
                        }
                    }
                });
                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        });
        // strategy comes from the photo shown on entry and is the list that the pager, deletes and
        // page selection all use.
        strategy = photo.strategy;
        View share = rootView.findViewById(R.id.share_button);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity())
                        .mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Nav Bar - My Photos")
                        .setAction("Share Buttons")
                        .build());
                // A picture is shared as its rendered page view, taken from the adapter's saved
                // pages; a video is shared from its Media record.
                View frame = pagerAdapter.getPage(position);
                if (photo.type == Media.MediaType.PICTURE) {
                    Share.ShareView(frame, getActivity(), strategy);
                } else {
                    Share.shareVideo(photo, getActivity(), strategy);
                }
            }
        });
            pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                                              @Override
                                              public void onPageScrolled(int i, float v, int i1) {

                                              }

                                              @Override
                                              public void onPageSelected(int i) {
                                                  Log.i(ContentValues.TAG, "selected  :" + i);
                                                  // Selections caused by the delete scroll are
                                                  // ignored; resetAdapter sets photo and position
                                                  // itself once the list has shrunk.
                                                  if (resetOnDelete) {
                                                      return;
                                                  }
                                                  photo = strategy.photos.get(i);
                                                  position = i;
                                                  pagerAdapter.playActive(i);
                                                  setDateTaken();
                                              }

                                              @Override
                                              public void onPageScrollStateChanged(int i) {
                                                  Log.i(ContentValues.TAG, "state :" + i);
                                                  // The adapter is rebuilt only after the delete
                                                  // scroll has fully settled.
                                                  if (i == ViewPager.SCROLL_STATE_IDLE && resetOnDelete) {
                                                      resetAdapter();
                                                  }
                                              }
                                          }
            );
        return rootView;
    }

    /**
     * The adapter is detached and the pager's children are cleared before strategy.photos shrinks.
     * The new adapter then starts with an empty savedViews, and resetOnDelete is cleared only
     * after photo, position and the date have been set.
     */
    private void resetAdapter() {
        pager.setAdapter(null);
        pager.removeAllViews();
        strategy.photos.remove(photoForDelete);
        pagerAdapter = new PhotoFramePagerAdapter((MainActivity) getActivity(), strategy);
        pager.setAdapter(pagerAdapter);
        pager.setCurrentItem(positionAfterDelete);
        photo = strategy.photos.get(positionAfterDelete);
        position = positionAfterDelete;
        setDateTaken();
        resetOnDelete = false;
        playVideo();
    }

    /**
     * Renders photo.dateTaken as relative text such as "3 days ago" using PrettyTime.
     */
    void setDateTaken()
    {
        PrettyTime p = new PrettyTime();
        String formatted = p.format(photo.dateTaken);
        dateTaken.setText(formatted);
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) getActivity()).showNavigation(false);
        setDateTaken();
        // A fresh adapter is built on every resume, and the pager is placed on the photo's current
        // index in the list.
        pagerAdapter = new PhotoFramePagerAdapter((MainActivity) getActivity(),photo.strategy);
        pager.setAdapter(pagerAdapter);
        position = strategy.photos.indexOf(photo);
        pager.setCurrentItem(position);
        playVideo();
    }

    /**
     * The 100 ms delay gives the pager time to instantiate the page and record it in savedViews
     * before playActive looks it up; if the page is still missing, playActive logs the error
     * instead of playing.
     */
    void playVideo() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                pagerAdapter.playActive(position);
            }
        }, 100);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only the selected page is stopped; playActive has already stopped the video on every
        // other saved page.
        pagerAdapter.stopVideo(position);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
}
