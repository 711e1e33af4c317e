package service

import android.content.ComponentName
import android.content.ServiceConnection
import android.os.IBinder
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/** Hands the bound service's binder to a waiting caller. */
class ServiceConnector(@JvmField val mode: Int) : ServiceConnection {
    private val binders = LinkedBlockingQueue<IBinder>(1)

    override fun onServiceConnected(name: ComponentName?, service: IBinder) {
        binders.offer(service)
    }

    override fun onServiceDisconnected(name: ComponentName?) {}

    /** Waits up to 3 s for the connection; null when none came. */
    fun getBinder(): IBinder? = binders.poll(3, TimeUnit.SECONDS)
}
