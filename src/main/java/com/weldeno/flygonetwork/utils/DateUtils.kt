package com.weldeno.flygonetwork.utils

import java.text.SimpleDateFormat
import java.util.Locale

/**
 * The backend sends its date-times (deadlines, coupon due times) as "yyyy-MM-dd HH:mm:ss".
 */
object DateUtils {
    val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
}
