package com.weldeno.flygonetwork.database

/**
 * A subscription: the address its servers come from, the group their profiles carry, and when it
 * was last refreshed (milliseconds, 0 for never).
 */
class SSRSub {
    var id = 0
    var url: String? = ""
    var url_group: String? = ""
    var lastUpdate = 0L
}
