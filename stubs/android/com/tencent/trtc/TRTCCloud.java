/*
 * Stand-in for Tencent's TRTC real-time video SDK (LiteAVSDK_TRTC), which is served only with
 * native libraries the JVM can't load: keeps what the calls set (room, local preview and its view,
 * microphone, mute flags, encoder and render settings, the views remote users are started in),
 * renders and sends nothing. Clouds of this process that enter the same room see each other: each
 * is told, through its TRTCCloudListener on the main thread, when another enters or leaves and when
 * the other's camera picture or microphone sound becomes available or stops. Entering a room takes
 * a handshake of HANDSHAKE_MS (on the main thread's clock): a cloud hears nothing of its room
 * before that, then everything in order.
 */
package com.tencent.trtc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.tencent.liteav.beauty.TXBeautyManager;
import com.tencent.rtmp.ui.TXCloudVideoView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TRTCCloud {

    private static final int EVENT_ENTER = 1;
    private static final int EVENT_LEAVE = 2;
    private static final int EVENT_VIDEO = 3;
    private static final int EVENT_AUDIO = 4;
    /** How long entering a room takes before the cloud hears of the room's users. */
    public static final long HANDSHAKE_MS = 500;

    private static TRTCCloud sInstance;
    /** The clouds of this process in each room, in the order they entered. */
    private static final Map<Integer, List<TRTCCloud>> ROOMS = new HashMap<>();

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final TXBeautyManager mBeautyManager = new TXBeautyManager();
    private TRTCCloudListener mListener;

    private boolean mInRoom;
    private int mRoomId;
    private int mScene;
    private String mUserId;
    /** When this cloud's room entry completes (uptime millis); events wait for it. */
    private long mReadyAt;

    private TXCloudVideoView mLocalView;
    private boolean mFrontCamera;
    private boolean mLocalAudio;
    private boolean mAudioMuted;
    private boolean mVideoMuted;
    private boolean mEncoderMirror;
    private TRTCCloudDef.TRTCVideoEncParam mEncParam;
    private TRTCCloudDef.TRTCRenderParams mLocalRenderParams;

    /** Keyed by user id, then "#" and the stream type. */
    private final Map<String, TXCloudVideoView> mRemoteViews = new HashMap<>();
    private final Map<String, TRTCCloudDef.TRTCRenderParams> mRemoteRenderParams = new HashMap<>();
    private final Map<String, Integer> mRemoteFillModes = new HashMap<>();
    private final Map<String, Integer> mRemoteStreamTypes = new HashMap<>();

    /** What the other clouds in the room were last told about this one. */
    private boolean mVideoSent;
    private boolean mAudioSent;

    private TRTCCloud() {
    }

    /** The cloud of this process; later calls return the same one. */
    public static synchronized TRTCCloud sharedInstance(Context context) {
        if (sInstance == null) {
            sInstance = new TRTCCloud();
        }
        return sInstance;
    }

    /** A further cloud, for one more user of this process. */
    public TRTCCloud createSubCloud() {
        return new TRTCCloud();
    }

    public void setListener(TRTCCloudListener listener) {
        mListener = listener;
    }

    public TXBeautyManager getBeautyManager() {
        return mBeautyManager;
    }

    /** Enters the room, leaving the one this cloud was in, and tells both sides who is there. */
    public void enterRoom(TRTCCloudDef.TRTCParams params, int scene) {
        synchronized (ROOMS) {
            if (mInRoom) {
                exitRoom();
            }
            mRoomId = params.roomId;
            mUserId = params.userId;
            mScene = scene;
            mReadyAt = SystemClock.uptimeMillis() + HANDSHAKE_MS;
            List<TRTCCloud> room = ROOMS.get(mRoomId);
            if (room == null) {
                room = new ArrayList<>();
                ROOMS.put(mRoomId, room);
            }
            for (TRTCCloud other : room) {
                notify(other, EVENT_ENTER, mUserId, true);
                notify(this, EVENT_ENTER, other.mUserId, true);
                if (other.mVideoSent) {
                    notify(this, EVENT_VIDEO, other.mUserId, true);
                }
                if (other.mAudioSent) {
                    notify(this, EVENT_AUDIO, other.mUserId, true);
                }
            }
            room.add(this);
            mInRoom = true;
            updateSent();
        }
    }

    /** Leaves the room; the others hear the picture and sound stop, then the user leave. */
    public void exitRoom() {
        synchronized (ROOMS) {
            if (!mInRoom) {
                return;
            }
            mInRoom = false;
            updateSent();
            List<TRTCCloud> room = ROOMS.get(mRoomId);
            room.remove(this);
            if (room.isEmpty()) {
                ROOMS.remove(mRoomId);
            }
            for (TRTCCloud other : room) {
                notify(other, EVENT_LEAVE, mUserId, false);
            }
            mRemoteViews.clear();
            mRemoteRenderParams.clear();
            mRemoteFillModes.clear();
            mRemoteStreamTypes.clear();
        }
    }

    public void startLocalPreview(boolean frontCamera, TXCloudVideoView view) {
        mFrontCamera = frontCamera;
        mLocalView = view;
        updateSent();
    }

    public void stopLocalPreview() {
        mLocalView = null;
        updateSent();
    }

    public void muteLocalVideo(boolean mute) {
        mVideoMuted = mute;
        updateSent();
    }

    public void startLocalAudio() {
        mLocalAudio = true;
        updateSent();
    }

    public void stopLocalAudio() {
        mLocalAudio = false;
        updateSent();
    }

    public void muteLocalAudio(boolean mute) {
        mAudioMuted = mute;
        updateSent();
    }

    public void setVideoEncoderParam(TRTCCloudDef.TRTCVideoEncParam param) {
        mEncParam = param;
    }

    public void setVideoEncoderMirror(boolean mirror) {
        mEncoderMirror = mirror;
    }

    public void setLocalRenderParams(TRTCCloudDef.TRTCRenderParams params) {
        mLocalRenderParams = params;
    }

    public void startRemoteView(String userId, TXCloudVideoView view) {
        startRemoteView(userId, TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG, view);
    }

    public void startRemoteView(String userId, int streamType, TXCloudVideoView view) {
        mRemoteViews.put(userId + "#" + streamType, view);
    }

    public void stopRemoteView(String userId) {
        mRemoteViews.remove(userId + "#" + TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG);
        mRemoteViews.remove(userId + "#" + TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_SMALL);
    }

    public void stopRemoteView(String userId, int streamType) {
        mRemoteViews.remove(userId + "#" + streamType);
    }

    public void stopRemoteSubStreamView(String userId) {
        stopRemoteView(userId, TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_SUB);
    }

    public void setRemoteViewFillMode(String userId, int fillMode) {
        mRemoteFillModes.put(userId, fillMode);
    }

    public void setRemoteVideoStreamType(String userId, int streamType) {
        mRemoteStreamTypes.put(userId, streamType);
    }

    public void setRemoteRenderParams(String userId, int streamType, TRTCCloudDef.TRTCRenderParams params) {
        mRemoteRenderParams.put(userId + "#" + streamType, params);
    }

    /**
     * Picture is sent while in a room with the preview on and video not muted; sound while in a
     * room with the microphone on and not muted. The others hear of each change.
     */
    private void updateSent() {
        synchronized (ROOMS) {
            boolean video = mInRoom && mLocalView != null && !mVideoMuted;
            boolean audio = mInRoom && mLocalAudio && !mAudioMuted;
            List<TRTCCloud> room = ROOMS.get(mRoomId);
            if (room == null) {
                mVideoSent = video;
                mAudioSent = audio;
                return;
            }
            for (TRTCCloud other : room) {
                if (other == this) {
                    continue;
                }
                if (video != mVideoSent) {
                    notify(other, EVENT_VIDEO, mUserId, video);
                }
                if (audio != mAudioSent) {
                    notify(other, EVENT_AUDIO, mUserId, audio);
                }
            }
            mVideoSent = video;
            mAudioSent = audio;
        }
    }

    /** Posts one event to a cloud's listener; dropped if that cloud has left the room by then. */
    private static void notify(final TRTCCloud to, final int event, final String userId, final boolean available) {
        final int roomId = to.mRoomId;
        to.mMainHandler.postAtTime(new Runnable() {
            @Override
            public void run() {
                TRTCCloudListener listener = to.mListener;
                if (listener == null || !to.mInRoom || to.mRoomId != roomId) {
                    return;
                }
                switch (event) {
                    case EVENT_ENTER:
                        listener.onRemoteUserEnterRoom(userId);
                        break;
                    case EVENT_LEAVE:
                        listener.onRemoteUserLeaveRoom(userId, 0);
                        break;
                    case EVENT_VIDEO:
                        listener.onUserVideoAvailable(userId, available);
                        break;
                    default:
                        listener.onUserAudioAvailable(userId, available);
                        break;
                }
            }
        }, Math.max(SystemClock.uptimeMillis(), to.mReadyAt));
    }
}
