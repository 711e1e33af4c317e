package creator

import android.os.Parcel
import android.os.Parcelable
import com.dradarix.nuobei.network.CommonResponse

/** Parcelable.Creator of CommonResponse (its CREATOR). */
class CommonResponseCreator : Parcelable.Creator<CommonResponse> {
    override fun createFromParcel(parcel: Parcel): CommonResponse = CommonResponse(parcel)

    override fun newArray(size: Int): Array<CommonResponse?> = arrayOfNulls(size)
}
