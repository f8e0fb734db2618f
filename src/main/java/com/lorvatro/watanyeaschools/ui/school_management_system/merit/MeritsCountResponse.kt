/*
 * Holds a merit-count reply: status, message and errors wrap a Data part with merit, demerit,
 * certificate and medal counts plus certificate attachments, and every field may be null.
 */
package com.lorvatro.watanyeaschools.ui.school_management_system.merit

import com.lorvatro.watanyeaschools.ui.common.models.Attachment

import java.io.Serializable

data class MeritsCountResponse(
    val status: Int?,
    val message: String?,
    val errors: Any?,
    val data: Data?
) : Serializable {
    data class Data(
        val merit: Int?,
        val demerit: Int?,
        val number_of_certificates: Int?,
        val number_of_medals: Int?,
        val appreciation_certificate: List<Attachment>?
    ) : Serializable
}
