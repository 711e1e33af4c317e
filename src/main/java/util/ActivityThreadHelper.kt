package util

import java.lang.reflect.Method

object ActivityThreadHelper {
    /** ActivityThread.currentApplication, looked up once. */
    @JvmField
    var currentApplication: Method? = null
}
