/*
 * Body of the merit-reasons request; the presenter reads only data and ignores the status and
 * message fields.
 */
package com.lorvatro.watanyeaschools.ui.school_management_teacher.period_options.merits.add_merit

import com.lorvatro.watanyeaschools.ui.common.models.Reason
import java.io.Serializable

data class MeritsReasonsResponse(
    val status: Int?,
    val message: String?,
    val errors: Any?,
    val msg: String?,
    val data: List<Reason>?
) : Serializable
