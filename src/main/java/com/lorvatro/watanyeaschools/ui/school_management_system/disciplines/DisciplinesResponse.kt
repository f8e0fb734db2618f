/*
 * Holds one reply for a student's discipline records: status, message, errors, the records and the
 * pagination in meta, every field nullable.
 */
package com.lorvatro.watanyeaschools.ui.school_management_system.disciplines

import com.lorvatro.watanyeaschools.ui.common.models.Pagination
import com.lorvatro.watanyeaschools.ui.common.models.Reason
import java.io.Serializable

/**
 * One page of a student's discipline records.
 */
data class DisciplinesResponse(
    val status: Int?,
    val message: String?,
    val errors: Any?,
    val data: List<Data>?,
    val meta: Pagination?
) : Serializable {
    /**
     * One record; the adapter reads reason only for its title.
     */
    data class Data(
        val id: Long?,
        val date_at: String?,
        val reason: Reason?,
        val note: String?
    ) : Serializable
}
