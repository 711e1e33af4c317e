/*
 * A GMT time zone, the zone in which HTTP dates are written.
 */
package app.time

import java.util.TimeZone

object TimeZoneConstants {
    @JvmField
    val TIME_ZONE: TimeZone = TimeZone.getTimeZone("GMT")
}
