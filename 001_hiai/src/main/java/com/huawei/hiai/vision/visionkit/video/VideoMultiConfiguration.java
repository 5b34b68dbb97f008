package com.huawei.hiai.vision.visionkit.video;

import com.huawei.hiai.vision.visionkit.image.entity.BasicConfiguration;

import java.util.Arrays;
import java.util.List;

/**
 * This class is applicable to video multi- configuration classes
 *<p>
 * This class is applicable to video multi- configuration classes, used to configure the video and algorithm running type
 */
public class VideoMultiConfiguration extends BasicConfiguration {
    /**
     * Precise mode
     */
    public static final int ACCURATE_MODE = 0;

    /**
     * Fast mode
     */
    public static final int FAST_MODE = 1;
    /**
     * Task names are matched exactly and case-sensitively, so "faceCluster" passes while
     * "facecluster" fails.
     */
    private static final List<String> SUPPORT_TASKS = Arrays.asList("faces", "facefeatures", "faceCluster",
            "aestheticsScoreList");
    /**
     * Only face (0) and human body (1) track types may be requested.
     */
    private static final List<Integer> SUPPORT_TYPES = Arrays.asList(VideoTrack.VIDEO_TRACK_TYPE_FACE,
            VideoTrack.VIDEO_TRACK_TYPE_HUMAN);

    private int mMode = ACCURATE_MODE;
    private List<Integer> mTargetHumanTrackTypes;
    private List<String> mTaskList;

    /**
     * Public method
     *
     * @param trackTypes human track types.
     * @return false: invalid trackType, true: set trackTypes success.
     */
    public boolean setHumanTrackTypes(List<Integer> trackTypes) {
        // Null or empty input is refused and leaves the earlier selection unchanged.
        if (trackTypes == null || trackTypes.size() == 0) {
            return false;
        }
        // One unsupported entry rejects the whole list; nothing is partly applied.
        for (Integer type : trackTypes) {
            if (!SUPPORT_TYPES.contains(type)) {
                return false;
            }
        }
        // Duplicates are kept, and the caller's list is stored by reference, so later edits to it
        // bypass this check.
        mTargetHumanTrackTypes = trackTypes;
        return true;
    }

    /**
     * Public method
     *
     * @return targetTracks human track types.
     */
    public List<Integer> getHumanTrackTypes() {
        return mTargetHumanTrackTypes;
    }

    /**
     * Public method
     *
     * @param taskList determine the type of task to execute and
     *                 return the corresponding result, do not transfer if no any corresponding task.
     * @return 0: successful, -1: invalid operator, operator list size is 0  or
     * contain other value than "faces", "facefeatures", "faceCluster", "aestheticsScoreList".
     *
     */
    public int setTaskList(List<String> taskList) {
        // Same rule as the track types: null or empty gives -1 and keeps the previous task list.
        if (taskList == null || taskList.size() == 0) {
            return -1;
        }
        for (String task : taskList) {
            if (!SUPPORT_TASKS.contains(task)) {
                return -1;
            }
        }
        // Stored as given, by reference; a later change to the caller's list skips validation.
        mTaskList = taskList;
        return 0;
    }

    /**
     * Public method
     *
     * @param mode {@link #ACCURATE_MODE} ,{@link #FAST_MODE}
     */
    public void setMode(int mode) {
        // An unknown mode is dropped silently, and the current mode, ACCURATE_MODE by default,
        // stays.
        if (isValidMode(mode)) {
            this.mMode = mode;
        }
    }

    private boolean isValidMode(int mode) {
        return mode == FAST_MODE || mode == ACCURATE_MODE;
    }

    /**
     * Public method
     *
     * @return {@link #ACCURATE_MODE} ,{@link #FAST_MODE}
     */
    public int getMode() {
        return mMode;
    }

    /**
     * Null until setTaskList succeeds.
     */
    public List<String> getTaskList() {
        return this.mTaskList;
    }
}
