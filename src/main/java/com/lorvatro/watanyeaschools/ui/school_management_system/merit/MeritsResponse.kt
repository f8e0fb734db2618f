/*
 * Models the merits list reply that Gson reads: a status envelope, the merit entries in data, and
 * meta paging whose last_page MeritsPresenter reads. Every field is nullable, so a missing key
 * becomes null.
 */
package com.lorvatro.watanyeaschools.ui.school_management_system.merit

import com.google.gson.annotations.SerializedName
import com.lorvatro.watanyeaschools.ui.common.models.Class
import com.lorvatro.watanyeaschools.ui.common.models.Pagination
import com.lorvatro.watanyeaschools.ui.common.models.Reason
import java.io.Serializable

data class MeritsResponse(
    val status: Int?,
    val message: String?,
    val errors: Any?,
    val data: List<Data>?,
    val day: Int?,
    val meta: Pagination?
) : Serializable {
    /**
     * The JSON key "class" is mapped to classes because class is a Kotlin keyword.
     */
    data class Data(
        val id: Long?,
        val merit: String?,
        val type: String?,
        val date_at: String?,
        val student_name: String?,
        val reason: Reason?,
        val note: String?,
        @SerializedName("class")
        val classes: Class?
    ) : Serializable
}
