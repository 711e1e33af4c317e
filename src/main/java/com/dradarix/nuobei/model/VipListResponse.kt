/*
 * Holds a list of PriceContent entries with a code and a message. Gson fills it from JSON through
 * the SerializedName keys, and it is parcelable so it can pass between components.
 */
package com.dradarix.nuobei.model

import android.os.Build
import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.RequiresApi
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

/**
 * @Desc: 会员列表请求结果
 */
data class VipListResponse(
    @SerializedName("code")
    val code: Int,
    @SerializedName("message")
    val message: String,
    @SerializedName("data")
    val data: List<PriceContent>?
) : Parcelable {
    /**
     * Reads in writeToParcel's order. writeTypedList records a null list as a null marker, and
     * createTypedArrayList returns null for it, which is mapped to an empty list, so data is never
     * null after a round trip.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString() ?: "",
        parcel.createTypedArrayList(PriceContent.CREATOR) ?: emptyList()
    )

    override fun describeContents(): Int = 0

    /**
     * The list is written as a typed list, the form createTypedArrayList reads back.
     */
    @RequiresApi(Build.VERSION_CODES.Q)
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(code)
        dest.writeString(message)
        dest.writeTypedList(data)
    }

    companion object CREATOR : Parcelable.Creator<VipListResponse> {
        /**
         * Gson Type for the whole generic response, to pass to fromJson so the list's element type
         * is kept.
         */
        val TYPE: Type = object : TypeToken<VipListResponse>() {}.type
        override fun createFromParcel(parcel: Parcel): VipListResponse {
            return VipListResponse(parcel)
        }

        override fun newArray(size: Int): Array<VipListResponse?> {
            return arrayOfNulls(size)
        }
    }
}
