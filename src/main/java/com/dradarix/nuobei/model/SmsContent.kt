/*
 * An SMS template that can be passed through a Parcel. Fields are read back in the order
 * writeToParcel writes them: three strings, then type, then enabled.
 */
package com.dradarix.nuobei.model

import android.os.Parcel
import android.os.Parcelable

/**
 * An SMS template: allow and block hold keywords joined by "，". type 0 is built in, 1 custom.
 */
data class SmsContent(
    val title: String,
    val allow: String,
    val block: String,
    val type: Int,
    val enabled: Boolean
) : Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readInt(),
        parcel.readInt() != 0
    )

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(title)
        dest.writeString(allow)
        dest.writeString(block)
        dest.writeInt(type)
        dest.writeInt(if (enabled) 1 else 0)
    }

    /**
     * A companion named CREATOR is visible to Java as the static CREATOR field that Parcelable
     * needs.
     */
    companion object CREATOR : Parcelable.Creator<SmsContent> {
        override fun createFromParcel(parcel: Parcel): SmsContent = SmsContent(parcel)

        override fun newArray(size: Int): Array<SmsContent?> = arrayOfNulls(size)
    }
}
