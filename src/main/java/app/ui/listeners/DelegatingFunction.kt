/*
 * Implements one Function1 that does one of five unrelated jobs, picked by id. Each job casts its
 * argument and its target to the types it needs, so a mismatch throws ClassCastException at call
 * time. Id 0 reacts to a Boolean by showing or dismissing a warning dialog on a BaseActivity. The
 * other ids return values derived from the argument.
 */
package app.ui.listeners

import android.view.View

import com.dradarix.nuobei.view.dialog.ConfirmDialog
import com.dradarix.nuobei.view.activity.BaseActivity

class DelegatingFunction(
    val id: Int,
    val target: Any
) : Function1<Any?, Any?> {
    /**
     * Wraps a no-argument function as id 2, so invoke ignores its argument and returns whatever
     * that function returns.
     */
    constructor(function: Function0<*>) : this(2, function)

    override fun invoke(p1: Any?): Any? {
        when (id) {
            0 -> {
                p1 as Boolean
                target as BaseActivity
                if (!p1) {
                    // A false value replaces the activity's dialog with a ConfirmDialog whose
                    // callback is a ConsentCallback built with 8. The dialog's text and flags are
                    // set after show(); touches outside and back presses cannot cancel it, and its
                    // button is hidden.
                    target.dialog = ConfirmDialog(
                        target,
                        app.report.ConsentCallback(
                            8,
                            target
                        )
                    )
                    target.dialog!!
                        .show()
                    target.dialog?.setTitleText("警告")
                    target.dialog?.setContentText("请勿修改系统时间，因此造成无法及时预警的后果将由用户自己承担，请更新时间后返回检验")
                    target.dialog?.setCancelable(false)
                    target.dialog?.setCanceledOnTouchOutside(false)
                    target.dialog?.setConfirmText("退出重进")
                    target.dialog?.button?.visibility = View.GONE
                } else {
                    // A true value closes whatever dialog the activity holds; when dialog is null,
                    // nothing happens.
                    target.dialog?.dismiss()
                }

            }
            1 -> {
                // Returns the element's text, or a placeholder when the element is the collection
                // itself, so printing a collection that contains itself does not recurse.
                return (if (p1 === target) "(this Collection)" else p1.toString())
            }
            2 -> {
                return (target as Function0<*>).invoke()
            }
            3 -> {
                p1 as Pair<*, *>
                // A pair (a, b) is spread into target(a, b), and that Boolean is returned.
                return (target as Function2<Any?, Any?, Boolean>).invoke(
                    p1.first,
                    p1.second
                )
            }
            else -> {
                // Any other id cuts target by an inclusive range: "abcdef" with 1..3 gives "bcd".
                p1 as IntRange
                return (
                    target as String
                ).substring(
                    p1
                )
            }
        }
        // Only id 0 falls through to here, so that id returns Unit.
        return Unit
    }
}
