package com.lorvatro.watanyeaschools.ui.common.models

/**
 * Reply of the client registration: the id and secret that later logins send.
 */
data class ClientResponse(
    val status: Int?,
    val message: String?,
    val data: Data?
) {
    data class Data(
        val id: String?,
        val secret: String?
    )
}
