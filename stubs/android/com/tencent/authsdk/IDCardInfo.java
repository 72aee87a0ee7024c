/*
 * Stand-in for the Tencent identity-check SDK (com.tencent.authsdk), a vendor AAR not served on
 * Maven Central. The identity a passed check hands back; the callers only test it for null, so
 * it carries just the ticket of the check it belongs to.
 */
package com.tencent.authsdk;

import android.os.Parcel;
import android.os.Parcelable;

public class IDCardInfo implements Parcelable {

    private final String bizToken;

    IDCardInfo(String bizToken) {
        this.bizToken = bizToken;
    }

    private IDCardInfo(Parcel in) {
        this.bizToken = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(bizToken);
    }

    public static final Creator<IDCardInfo> CREATOR = new Creator<IDCardInfo>() {
        @Override
        public IDCardInfo createFromParcel(Parcel in) {
            return new IDCardInfo(in);
        }

        @Override
        public IDCardInfo[] newArray(int size) {
            return new IDCardInfo[size];
        }
    };
}
