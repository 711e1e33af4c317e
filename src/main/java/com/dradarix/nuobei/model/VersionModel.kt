/*
 * Carries the server's version answer through a Parcel in a fixed order: code, force as 1 or 0,
 * notes, then the list.
 */
package com.dradarix.nuobei.model

import android.os.Parcel
import android.os.Parcelable

/** The server's latest version: code, whether the update is forced, its notes, and the white list. */
data class VersionModel(
    val versionCode: Int,
    val force: Boolean,
    val desc: String,
    val whiteList: List<String>
) : Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readInt() != 0,
        parcel.readString() ?: "",
        parcel.createStringArrayList() ?: emptyList()
    )

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(versionCode)
        dest.writeInt(if (force) 1 else 0)
        dest.writeString(desc)
        dest.writeStringList(whiteList)
    }

    /**
     * CREATOR is the static field that Parcelable looks up in Java.
     */
    companion object CREATOR : Parcelable.Creator<VersionModel> {
        override fun createFromParcel(parcel: Parcel): VersionModel = VersionModel(parcel)

        override fun newArray(size: Int): Array<VersionModel?> = arrayOfNulls(size)
    }
}
