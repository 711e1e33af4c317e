package idservice

import android.os.IBinder
import android.os.Parcel

/** Wraps the bound service's binder: transaction 1 answers the id as a string. */
object OpenIdProxyFactory {
    @JvmStatic
    fun asInterface(binder: IBinder?): OpenIdInterface? = binder?.let {
        object : OpenIdInterface {
            override fun getId(): String? {
                val data = Parcel.obtain()
                val reply = Parcel.obtain()
                try {
                    data.writeInterfaceToken("com.samsung.android.deviceidservice.IDeviceIdService")
                    it.transact(1, data, reply, 0)
                    reply.readException()
                    return reply.readString()
                } finally {
                    reply.recycle()
                    data.recycle()
                }
            }
        }
    }
}
