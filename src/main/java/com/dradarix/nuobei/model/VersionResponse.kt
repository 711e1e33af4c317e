/*
 * Holds a response code, an optional VersionModel payload and a message, and lets the whole
 * response pass between Android components as a Parcelable.
 */
package com.dradarix.nuobei.model

import android.os.Build
import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.RequiresApi

data class VersionResponse(
    val code: Int,
    val data: VersionModel?, // 可能为null，使用可空类型
    val message: String
) : Parcelable {
    /**
     * Reads the fields in the same order writeToParcel writes them (code, data, message), and a
     * null message comes back as an empty string.
     */
    @RequiresApi(Build.VERSION_CODES.Q)
    constructor(parcel: Parcel) : this(
        parcel.readInt(),                   // code
        parcel.readTypedObject(VersionModel.CREATOR), // data
        parcel.readString() ?: ""           // message
    ) {
    }

    override fun describeContents(): Int = 0

    @RequiresApi(Build.VERSION_CODES.Q)
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(code)
        // A null data is written as a typed null object, which the constructor reads back as null.
        dest.writeTypedObject(data, flags)
        dest.writeString(message)
    }

    companion object CREATOR : Parcelable.Creator<VersionResponse> {
        @RequiresApi(Build.VERSION_CODES.Q)
        override fun createFromParcel(parcel: Parcel): VersionResponse {
            return VersionResponse(parcel)
        }

        override fun newArray(size: Int): Array<VersionResponse?> {
            return arrayOfNulls(size)
        }
    }
}
