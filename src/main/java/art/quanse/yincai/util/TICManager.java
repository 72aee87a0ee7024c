/*
 * Declares the classroom manager's API as an abstract class with one lazily created process-wide
 * instance, which getInstance builds as a TICManagerImpl in shared mode. Callers init with a
 * context and app id, log in, and then create or join a classroom by its numeric id. Results
 * arrive through TICCallback as either success or a triple of module, code and message. Three
 * listener interfaces cover login status, incoming messages and room events, each registered and
 * removed through a paired add and remove method.
 */
package art.quanse.yincai.util;

import android.content.Context;

import com.tencent.imsdk.TIMMessage;
import com.tencent.teduboard.TEduBoardController;
import com.tencent.trtc.TRTCCloud;

import java.util.List;

/**
 * The live classroom: logs a user in to messaging, creates, joins, quits and destroys classrooms
 * (a messaging group, a video room and a whiteboard each), and sends the classroom's group
 * messages. Callbacks and listeners are called on the main thread.
 */
public abstract class TICManager {

    /**
     * Created on the first getInstance call and never replaced afterwards.
     */
    private static TICManager sInstance;

    /** The classroom manager of this process. */
    public static synchronized TICManager getInstance() {
        if (sInstance == null) {
            sInstance = new TICManagerImpl(true);
        }
        return sInstance;
    }

    /**
     * Each operation ends in exactly one of these; module names the layer that failed, so the same
     * errCode can mean different things under different modules.
     */
    public interface TICCallback<T> {
        void onSuccess(T data);

        void onError(String module, int errCode, String errMsg);
    }

    public interface TICIMStatusListener {
        void onTICForceOffline();

        void onTICUserSigExpired();
    }

    public interface TICMessageListener {
        void onTICRecvTextMessage(String fromUserId, String text);

        void onTICRecvCustomMessage(String fromUserId, byte[] data);

        void onTICRecvGroupTextMessage(String fromUserId, String text);

        void onTICRecvGroupCustomMessage(String fromUserId, byte[] data);

        void onTICRecvMessage(TIMMessage message);
    }

    public interface TICEventListener {
        void onTICUserVideoAvailable(String userId, boolean available);

        void onTICUserSubStreamAvailable(String userId, boolean available);

        void onTICUserAudioAvailable(String userId, boolean available);

        void onTICMemberJoin(List<String> userList);

        void onTICMemberQuit(List<String> userList);

        void onTICVideoDisconnect(int errCode, String errMsg);

        void onTICClassroomDestroy();

        void onTICSendOfflineRecordInfo(int code, String desc);
    }

    /**
     * In the implementation shown, this returns 0 on success or an error code, while every other
     * operation reports through its callback instead.
     */
    public abstract int init(Context context, int appId);

    public abstract void login(String userId, String userSig, TICCallback callback);

    public abstract void logout(TICCallback callback);

    public abstract void createClassroom(int classId, int scene, TICCallback callback);

    public abstract void joinClassroom(TICClassroomOption option, TICCallback callback);

    public abstract void quitClassroom(boolean clearBoard, TICCallback callback);

    public abstract void destroyClassroom(int classId, TICCallback callback);

    public abstract void sendGroupTextMessage(String text, TICCallback callback);

    public abstract void sendGroupCustomMessage(byte[] data, TICCallback callback);

    public abstract TEduBoardController getBoardController();

    public abstract TRTCCloud getTRTCClound();

    public abstract void addIMStatusListener(TICIMStatusListener listener);

    public abstract void removeIMStatusListener(TICIMStatusListener listener);

    public abstract void addIMMessageListener(TICMessageListener listener);

    public abstract void removeIMMessageListener(TICMessageListener listener);

    public abstract void addEventListener(TICEventListener listener);

    public abstract void removeEventListener(TICEventListener listener);
}
