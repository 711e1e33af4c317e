package holder

import app.report.PendingPost
import com.alipay.tscenter.biz.rpc.report.general.model.DataReportResult

/**
 * A holder used two ways: kind 4 is a queue of pending posts linked from [head]; other kinds hold
 * a response ([header]: the headers, [content]: the body) or a service in [content].
 */
class FragmentHolder(@JvmField val kind: Int, @JvmField val header: Any?, @JvmField var content: Any?) {
    constructor(kind: Int, flag: Boolean) : this(kind, null, null)

    @JvmField
    var head: PendingPost? = null

    /** Takes the first post, or null when the queue is empty. */
    @Synchronized
    fun poll(): PendingPost? {
        val post = head ?: return null
        head = post.next
        post.next = null
        return post
    }

    companion object {
        /** The last security report's result. */
        @JvmField
        var reportResult: DataReportResult? = null
    }
}
