// Stand-in for ExoPlayer 2.x's MappingTrackSelector (library not served here): plain own code
// written from this app's calls. It holds the track groups the player mapped to its renderers,
// and keeps each renderer's on/off switch and selection override so that they can be read back.
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.source.TrackGroupArray;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public abstract class MappingTrackSelector {
    private MappedTrackInfo mappedTrackInfo;
    private final Set<Integer> disabledRenderers = new HashSet<>();
    private final Map<Integer, SelectionOverride> overrides = new HashMap<>();
    private final Map<Integer, TrackGroupArray> overriddenGroups = new HashMap<>();

    /**
     * Null until the player has read its source's tracks.
     */
    public final MappedTrackInfo getCurrentMappedTrackInfo() {
        return mappedTrackInfo;
    }

    /**
     * Called by the player with one entry per renderer, or null when it forgets its source.
     */
    public final void setMappedTrackGroups(TrackGroupArray[] rendererTrackGroups) {
        mappedTrackInfo = rendererTrackGroups == null ? null : new MappedTrackInfo(rendererTrackGroups);
    }

    public final void setRendererDisabled(int rendererIndex, boolean disabled) {
        if (disabled) {
            disabledRenderers.add(rendererIndex);
        } else {
            disabledRenderers.remove(rendererIndex);
        }
    }

    public final boolean getRendererDisabled(int rendererIndex) {
        return disabledRenderers.contains(rendererIndex);
    }

    public final void setSelectionOverride(int rendererIndex, TrackGroupArray groups,
            SelectionOverride override) {
        overrides.put(rendererIndex, override);
        overriddenGroups.put(rendererIndex, groups);
    }

    /**
     * The override set for these groups of the renderer, or null.
     */
    public final SelectionOverride getSelectionOverride(int rendererIndex, TrackGroupArray groups) {
        return overriddenGroups.get(rendererIndex) == groups ? overrides.get(rendererIndex) : null;
    }

    public static final class MappedTrackInfo {
        public final int length;
        private final TrackGroupArray[] trackGroups;

        MappedTrackInfo(TrackGroupArray[] trackGroups) {
            this.trackGroups = trackGroups;
            length = trackGroups.length;
        }

        public TrackGroupArray getTrackGroups(int rendererIndex) {
            return trackGroups[rendererIndex];
        }
    }

    public static final class SelectionOverride {
        public final TrackSelection.Factory factory;
        public final int groupIndex;
        public final int[] tracks;

        public SelectionOverride(TrackSelection.Factory factory, int groupIndex, int... tracks) {
            this.factory = factory;
            this.groupIndex = groupIndex;
            this.tracks = tracks;
        }
    }
}
