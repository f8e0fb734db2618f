/*
 * Models a reply with status, message, errors and a nullable absence count; both levels are
 * Serializable.
 */
package com.lorvatro.watanyeaschools.ui.school_management_system.attendance

import java.io.Serializable

data class AbsenceCountResponse(
    val status: Int?,
    val message: String?,
    val errors: Any?,
    val data: Data?
): Serializable {
    data class Data(
        val count: Int?
    ):Serializable
}
