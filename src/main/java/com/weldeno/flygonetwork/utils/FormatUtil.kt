/*
 * Formats with Locale.US, so the decimal separator is always a dot.
 */
package com.weldeno.flygonetwork.utils

import java.util.Locale

object FormatUtil {
    /** Two decimals, e.g. 19.9 gives "19.90". */
    fun save2Number(number: Double): String = String.format(Locale.US, "%.2f", number)
}
