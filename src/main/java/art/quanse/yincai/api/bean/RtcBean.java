/*
 * Holds a user id, a user signature string and a numeric room id as plain properties with no
 * logic.
 */
package art.quanse.yincai.api.bean;

public class RtcBean {

    private String userId;
    private String userSig;
    /**
     * A primitive long, so an unset room id reads as 0.
     */
    private long roomId;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserSig() {
        return userSig;
    }

    public void setUserSig(String userSig) {
        this.userSig = userSig;
    }

    public long getRoomId() {
        return roomId;
    }

    public void setRoomId(long roomId) {
        this.roomId = roomId;
    }
}
