/*
 * Ties three SDKs together: the messaging manager for login and groups, a TRTCCloud for the video
 * room, and a TEduBoardController for the whiteboard. All three are keyed by the numeric class id,
 * which becomes the group id as a decimal string. State moves from init through login and join to
 * quit or logout. mUserId and mUserSig are set by login and cleared by logout or forced offline,
 * and mClassroom is set by joinClassroom and cleared by leaveClassroom; sending and receiving
 * group messages depend on both. Each SDK call returns an int code synchronously, which succeed or
 * fail turns into a callback.
 */
package art.quanse.yincai.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMMessageListener;
import com.tencent.imsdk.TIMUserStatusListener;
import com.tencent.teduboard.TEduBoardController;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;
import com.tencent.trtc.TRTCCloudListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The classroom manager. A classroom is a messaging group named by its id, a video room of the
 * same id and a whiteboard. One user is logged in at a time; joining enters all three, quitting
 * leaves them. Group messages go to the other members (the sender's own messages are not handed
 * back to it). TICCallbacks are posted to the main thread, in the order of the calls; listeners
 * are called on the main thread as events arrive.
 */
public class TICManagerImpl extends TICManager {

    private static final String MODULE_TIC = "TIC";
    private static final String MODULE_IMSDK = "IMSDK";
    /**
     * Reported under MODULE_TIC by login when init has not yet set a context.
     */
    private static final int ERR_NOT_INITIALISED = 6013;
    /**
     * Reported under MODULE_TIC by sendGroupMessage when no classroom is joined.
     */
    private static final int ERR_NOT_IN_CLASSROOM = 10007;
    /** Scene of createClassroom for a live lesson; any other scene is a video call. */
    private static final int SCENE_LIVE = 1;
    /**
     * The group type of live classrooms; joinClassroom reads the group type back and compares it
     * with this to choose the video scene.
     */
    private static final String GROUP_TYPE_LIVE = "AVChatRoom";
    private static final String GROUP_TYPE_PUBLIC = "Public";

    /**
     * True only for getInstance's manager, which uses TRTCCloud's shared instance; every other
     * manager uses a sub cloud of it.
     */
    private final boolean mShared;
    /**
     * Posts callbacks to the main looper, whichever thread the call came from.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * The application context set by init; while it is null, login fails and getBoardController
     * returns null.
     */
    private Context mContext;
    private int mAppId;
    private TRTCCloud mTrtcCloud;
    private TEduBoardController mBoard;
    private String mUserId;
    /**
     * Kept from login so that joinClassroom can sign in to both the whiteboard and the video room.
     */
    private String mUserSig;
    /** The classroom joined, or null. */
    private TICClassroomOption mClassroom;

    private final List<TICIMStatusListener> mStatusListeners = new ArrayList<>();
    private final List<TICMessageListener> mMessageListeners = new ArrayList<>();
    private final List<TICEventListener> mEventListeners = new ArrayList<>();

    /**
     * Returning true marks each batch as handled; onMessage then filters every message on its own.
     */
    private final TIMMessageListener mIMMessageListener = new TIMMessageListener() {
        @Override
        public boolean onNewMessages(List<TIMMessage> messages) {
            for (TIMMessage message : messages) {
                onMessage(message);
            }
            return true;
        }
    };

    private final TIMUserStatusListener mIMStatusListener = new TIMUserStatusListener() {
        @Override
        public void onForceOffline() {
            // The same user logged in elsewhere: that login now owns the user's groups.
            mUserId = null;
            mUserSig = null;
            // Iterates over a copy so a listener may add or remove listeners while it is being
            // called; the other dispatch loops do the same.
            for (TICIMStatusListener listener : new ArrayList<>(mStatusListeners)) {
                listener.onTICForceOffline();
            }
        }
    };

    private final TRTCCloudListener mTrtcListener = new TRTCCloudListener() {
        @Override
        public void onRemoteUserEnterRoom(String userId) {
            for (TICEventListener listener : new ArrayList<>(mEventListeners)) {
                // Each join or leave is reported as a one-element list built by users.
                listener.onTICMemberJoin(users(userId));
            }
        }

        @Override
        public void onRemoteUserLeaveRoom(String userId, int reason) {
            for (TICEventListener listener : new ArrayList<>(mEventListeners)) {
                listener.onTICMemberQuit(users(userId));
            }
        }

        @Override
        public void onUserVideoAvailable(String userId, boolean available) {
            for (TICEventListener listener : new ArrayList<>(mEventListeners)) {
                listener.onTICUserVideoAvailable(userId, available);
            }
        }

        @Override
        public void onUserAudioAvailable(String userId, boolean available) {
            for (TICEventListener listener : new ArrayList<>(mEventListeners)) {
                listener.onTICUserAudioAvailable(userId, available);
            }
        }
    };

    /**
     * A manager for one more user of this process (for example the other side of a classroom);
     * TICManager.getInstance() gives the app's own.
     */
    public TICManagerImpl() {
        this(false);
    }

    /**
     * Package-private: getInstance passes true, and the public constructor passes false.
     */
    TICManagerImpl(boolean shared) {
        mShared = shared;
    }

    @Override
    public int init(Context context, int appId) {
        if (context == null) {
            return TIMManager.ERR_INVALID_PARAMETERS;
        }
        // The application context is kept whenever there is one, so the manager does not hold on
        // to an Activity.
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // The context is compared by reference with the previous one; a first init has mBoard null
        // and skips this step.
        if (mBoard != null && appContext != mContext) {
            // The whiteboard's view belongs to the old context: a new one is made on demand.
            leaveClassroom(false);
            mBoard = null;
        }
        mContext = appContext;
        mAppId = appId;
        // Only the first init creates the video cloud; later inits keep that cloud and its
        // listener.
        if (mTrtcCloud == null) {
            TRTCCloud shared = TRTCCloud.sharedInstance(mContext);
            // getInstance's manager uses the shared cloud itself, while one made with new
            // TICManagerImpl() gets its own sub cloud of it.
            mTrtcCloud = mShared ? shared : shared.createSubCloud();
            mTrtcCloud.setListener(mTrtcListener);
        }
        return 0;
    }

    @Override
    public void login(String userId, String userSig, TICCallback callback) {
        if (mContext == null) {
            fail(callback, MODULE_TIC, ERR_NOT_INITIALISED, "TICManager is not initialised");
            return;
        }
        // Checked after init, so an uninitialised manager reports the MODULE_TIC error first.
        if (userId == null || userId.length() == 0) {
            fail(callback, MODULE_IMSDK, TIMManager.ERR_INVALID_PARAMETERS, TIMManager.describe(TIMManager.ERR_INVALID_PARAMETERS));
            return;
        }
        // Switching user logs the old one out first, which also leaves its classroom; logging in
        // again as the same user skips this.
        if (mUserId != null && !mUserId.equals(userId)) {
            logoutNow();
        }
        int code = TIMManager.getInstance().login(userId, mIMMessageListener, mIMStatusListener);
        if (code != 0) {
            fail(callback, MODULE_IMSDK, code, TIMManager.describe(code));
            return;
        }
        // Stored only after the messaging login returned 0.
        mUserId = userId;
        mUserSig = userSig;
        succeed(callback);
    }

    @Override
    public void logout(TICCallback callback) {
        // Succeeds even when nobody was logged in, because logoutNow returns early in that case.
        logoutNow();
        succeed(callback);
    }

    @Override
    public void createClassroom(int classId, int scene, TICCallback callback) {
        if (mUserId == null) {
            fail(callback, MODULE_IMSDK, TIMManager.ERR_SDK_NOT_LOGGED_IN, TIMManager.describe(TIMManager.ERR_SDK_NOT_LOGGED_IN));
            return;
        }
        // Scene 1 makes a live group and any other value a public one; joinClassroom later reads
        // this type back to choose the video scene.
        int code = TIMManager.getInstance().createGroup(String.valueOf(classId),
                scene == SCENE_LIVE ? GROUP_TYPE_LIVE : GROUP_TYPE_PUBLIC, mUserId);
        if (code != 0) {
            fail(callback, MODULE_IMSDK, code, TIMManager.describe(code));
            return;
        }
        succeed(callback);
    }

    /**
     * Joins the classroom's group (leaving the classroom joined before), starts the whiteboard with
     * the option's parameters and callback, and enters the video room.
     */
    @Override
    public void joinClassroom(TICClassroomOption option, TICCallback callback) {
        if (option == null) {
            fail(callback, MODULE_TIC, TIMManager.ERR_INVALID_PARAMETERS, "no classroom option");
            return;
        }
        if (mUserId == null) {
            fail(callback, MODULE_IMSDK, TIMManager.ERR_SDK_NOT_LOGGED_IN, TIMManager.describe(TIMManager.ERR_SDK_NOT_LOGGED_IN));
            return;
        }
        // Any previous classroom is left before the group join, so a failed join leaves the user
        // in no classroom.
        leaveClassroom(false);
        String groupId = String.valueOf(option.classId);
        int code = TIMManager.getInstance().joinGroup(groupId, mUserId);
        // Already being a member counts as success, so joining a group the user never quit still
        // proceeds.
        if (code != 0 && code != TIMManager.ERR_ALREADY_MEMBER) {
            fail(callback, MODULE_IMSDK, code, TIMManager.describe(code));
            return;
        }
        // Set before the whiteboard starts so that leaveClassroom can later remove this option's
        // board callback.
        mClassroom = option;
        // Login requires init, which sets mContext, so here the board is created on first use and
        // is not null.
        TEduBoardController board = getBoardController();
        board.addCallback(option.boardCallback);
        board.init(new TEduBoardController.TEduBoardAuthParam(mAppId, mUserId, mUserSig), option.classId, option.boardInitPara);
        TRTCCloudDef.TRTCParams params = new TRTCCloudDef.TRTCParams();
        params.sdkAppId = mAppId;
        params.userId = mUserId;
        params.userSig = mUserSig;
        params.roomId = option.classId;
        // The scene follows the group's stored type rather than any argument, so members who did
        // not create the classroom get the same mode as its creator.
        mTrtcCloud.enterRoom(params, GROUP_TYPE_LIVE.equals(TIMManager.getInstance().getGroupType(groupId))
                ? TRTCCloudDef.TRTC_APP_SCENE_LIVE : TRTCCloudDef.TRTC_APP_SCENE_VIDEOCALL);
        succeed(callback);
    }

    @Override
    public void quitClassroom(boolean clearBoard, TICCallback callback) {
        // Succeeds even when no classroom was joined.
        leaveClassroom(clearBoard);
        succeed(callback);
    }

    /** Only the user who created the classroom may destroy it; its other members are told. */
    @Override
    public void destroyClassroom(int classId, TICCallback callback) {
        if (mUserId == null) {
            fail(callback, MODULE_IMSDK, TIMManager.ERR_SDK_NOT_LOGGED_IN, TIMManager.describe(TIMManager.ERR_SDK_NOT_LOGGED_IN));
            return;
        }
        // classId becomes the group id in the same way as in create and join.
        int code = TIMManager.getInstance().deleteGroup(String.valueOf(classId), mUserId);
        if (code != 0) {
            fail(callback, MODULE_IMSDK, code, TIMManager.describe(code));
            return;
        }
        succeed(callback);
    }

    @Override
    public void sendGroupTextMessage(String text, TICCallback callback) {
        sendGroupMessage(TIMMessage.newTextMessage(text), callback);
    }

    @Override
    public void sendGroupCustomMessage(byte[] data, TICCallback callback) {
        sendGroupMessage(TIMMessage.newCustomMessage(data), callback);
    }

    /** The same whiteboard for the life of this manager; each join starts it again. */
    @Override
    public TEduBoardController getBoardController() {
        // Before init mContext is null, so this returns null.
        if (mBoard == null && mContext != null) {
            mBoard = new TEduBoardController(mContext);
        }
        return mBoard;
    }

    @Override
    public TRTCCloud getTRTCClound() {
        return mTrtcCloud;
    }

    @Override
    public void addIMStatusListener(TICIMStatusListener listener) {
        // Null and duplicates are ignored, so a listener is called once per event however often it
        // is added; the other add methods follow the same rule.
        if (listener != null && !mStatusListeners.contains(listener)) {
            mStatusListeners.add(listener);
        }
    }

    @Override
    public void removeIMStatusListener(TICIMStatusListener listener) {
        // Removing null or a listener that is not registered does nothing.
        mStatusListeners.remove(listener);
    }

    @Override
    public void addIMMessageListener(TICMessageListener listener) {
        if (listener != null && !mMessageListeners.contains(listener)) {
            mMessageListeners.add(listener);
        }
    }

    @Override
    public void removeIMMessageListener(TICMessageListener listener) {
        mMessageListeners.remove(listener);
    }

    @Override
    public void addEventListener(TICEventListener listener) {
        if (listener != null && !mEventListeners.contains(listener)) {
            mEventListeners.add(listener);
        }
    }

    @Override
    public void removeEventListener(TICEventListener listener) {
        mEventListeners.remove(listener);
    }

    private void sendGroupMessage(TIMMessage message, TICCallback callback) {
        if (mUserId == null) {
            fail(callback, MODULE_IMSDK, TIMManager.ERR_SDK_NOT_LOGGED_IN, TIMManager.describe(TIMManager.ERR_SDK_NOT_LOGGED_IN));
            return;
        }
        if (mClassroom == null) {
            fail(callback, MODULE_TIC, ERR_NOT_IN_CLASSROOM, "not in a classroom");
            return;
        }
        // The group id comes from String.valueOf, so class 1024 sends to group "1024".
        int code = TIMManager.getInstance().sendGroupMessage(String.valueOf(mClassroom.classId), mUserId, message);
        if (code != 0) {
            fail(callback, MODULE_IMSDK, code, TIMManager.describe(code));
            return;
        }
        succeed(callback);
    }

    /** A message of the classroom joined reaches the listeners; others are not for this user now. */
    private void onMessage(TIMMessage message) {
        // With no classroom joined, every message is dropped; otherwise only messages whose group
        // id string equals the joined class id pass.
        if (mClassroom == null || !String.valueOf(mClassroom.classId).equals(message.getGroupId())) {
            return;
        }
        // A deletion notice for the joined group goes only to event listeners and ends handling
        // here; mClassroom is not cleared at this point.
        if (message.getType() == TIMMessage.TYPE_GROUP_DELETED) {
            for (TICEventListener listener : new ArrayList<>(mEventListeners)) {
                listener.onTICClassroomDestroy();
            }
            return;
        }
        for (TICMessageListener listener : new ArrayList<>(mMessageListeners)) {
            // The type is tested for each listener: text and custom messages arrive in their
            // parsed forms, and any other type arrives as the raw message.
            if (message.getType() == TIMMessage.TYPE_TEXT) {
                listener.onTICRecvGroupTextMessage(message.getSender(), message.getText());
            } else if (message.getType() == TIMMessage.TYPE_CUSTOM) {
                listener.onTICRecvGroupCustomMessage(message.getSender(), message.getCustomData());
            } else {
                listener.onTICRecvMessage(message);
            }
        }
    }

    /** Leaves the whiteboard, the video room and the group of the classroom joined, if any. */
    private void leaveClassroom(boolean clearBoard) {
        if (mClassroom == null) {
            return;
        }
        // mClassroom is cleared before the SDK calls so the manager already reads as out of the
        // classroom, and the local copy keeps the id and callback needed below.
        TICClassroomOption classroom = mClassroom;
        mClassroom = null;
        if (mBoard != null) {
            if (clearBoard) {
                // The board's content is reset before uninit only when the caller asks for it.
                mBoard.reset();
            }
            mBoard.removeCallback(classroom.boardCallback);
            mBoard.uninit();
        }
        // mClassroom can be non-null only after init, which sets mTrtcCloud, so the cloud exists
        // here.
        mTrtcCloud.exitRoom();
        // A forced offline clears mUserId without leaving the classroom, and in that case the
        // group is not quit here.
        if (mUserId != null) {
            TIMManager.getInstance().quitGroup(String.valueOf(classroom.classId), mUserId);
        }
    }

    private void logoutNow() {
        if (mUserId == null) {
            return;
        }
        // The classroom is left first, because quitting the group needs the user id that is
        // cleared below.
        leaveClassroom(false);
        TIMManager.getInstance().logout(mUserId, mIMMessageListener);
        mUserId = null;
        mUserSig = null;
    }

    private static List<String> users(String userId) {
        List<String> users = new ArrayList<>();
        users.add(userId);
        return users;
    }

    /**
     * The cast is unchecked because TICCallback is used raw; onSuccess only ever receives null.
     */
    @SuppressWarnings("unchecked")
    private void succeed(final TICCallback callback) {
        if (callback == null) {
            return;
        }
        // Posting rather than calling means the callback runs after the calling method returns, on
        // the main thread, in the order the posts were made.
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(null);
            }
        });
    }

    private void fail(final TICCallback callback, final String module, final int errCode, final String errMsg) {
        if (callback == null) {
            return;
        }
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onError(module, errCode, errMsg);
            }
        });
    }
}
