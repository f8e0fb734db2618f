/*
 * Holds a status code plus message and error texts, all nullable.
 */
package com.lorvatro.watanyeaschools.ui.common.models

data class StatusMsgResponse(
    val status: Int?,
    val msg: String?,
    val message: String?,
    val errors: String?
)
