package com.weldeno.flygonetwork.database

/**
 * One VPN server setting of an account. An empty host or password, or port 0, cannot be connected.
 */
class Profile {
    var id = 0
    var user_name: String? = null
    var host: String? = ""
    var remotePort = 0
    var password: String? = ""
    var method: String? = "aes-256-cfb"
    var obfs: String? = "plain"
    var obfs_param: String? = ""
    var protocol: String? = "origin"
    var protocol_param: String? = ""
    var url_group: String? = ""
}
