/*
 * A price plan that can be put into an Intent or Bundle. The constructor reads the parcel in the
 * same order that writeToParcel writes it.
 */
package com.dradarix.nuobei.model

import android.os.Parcel
import android.os.Parcelable

/** A membership plan of the price list: type, name, price paid and the price before discount. */
data class PriceContent(
    val type: Int,
    val name: String,
    val realMoney: Double,
    val money: Double
) : Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString() ?: "",
        parcel.readDouble(),
        parcel.readDouble()
    )

    /**
     * No file descriptors are inside.
     */
    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(type)
        dest.writeString(name)
        dest.writeDouble(realMoney)
        dest.writeDouble(money)
    }

    /**
     * A companion named CREATOR shows up in Java as the static CREATOR field that Parcelable
     * requires.
     */
    companion object CREATOR : Parcelable.Creator<PriceContent> {
        override fun createFromParcel(parcel: Parcel): PriceContent = PriceContent(parcel)

        override fun newArray(size: Int): Array<PriceContent?> = arrayOfNulls(size)
    }
}
