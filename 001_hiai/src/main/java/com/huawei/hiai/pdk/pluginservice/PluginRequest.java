/*
 * Carries one plugin API id across Binder as a Parcelable whose parcel holds only that int.
 */
package com.huawei.hiai.pdk.pluginservice;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A plugin that a capability depends on, named by its API id.
 */
public class PluginRequest implements Parcelable {
    public static final Creator<PluginRequest> CREATOR = new Creator<PluginRequest>() {
        @Override
        public PluginRequest createFromParcel(Parcel in) {
            // Reads back the single int that writeToParcel wrote; both sides must keep the same
            // order and type or the id is lost.
            return new PluginRequest(in.readInt());
        }

        @Override
        public PluginRequest[] newArray(int size) {
            return new PluginRequest[size];
        }
    };

    private final int mApiId;

    public PluginRequest(int apiId) {
        mApiId = apiId;
    }

    public int getApiId() {
        return mApiId;
    }

    @Override
    public int describeContents() {
        // Nothing but an int is written, so no special contents are flagged.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mApiId);
    }
}
