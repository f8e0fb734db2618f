package com.lorvatro.watanyeaschools.ui.school_management_teacher.period_options.merits

import com.google.gson.annotations.SerializedName
import com.lorvatro.watanyeaschools.ui.common.models.Class
import com.lorvatro.watanyeaschools.ui.common.models.IdName
import com.lorvatro.watanyeaschools.ui.common.models.Pagination
import com.lorvatro.watanyeaschools.ui.common.models.Reason
import java.io.Serializable

/**
 * A page of the merits given in a class or group; meta gives last_page for paging.
 */
data class MeritsTeacherResponse(
    val status: Int?,
    val message: String?,
    val data: MutableList<Data>?,
    val meta: Pagination?
) : Serializable {
    /**
     * The JSON key "class" maps to _class because class is a Kotlin keyword. ref and ref_id name
     * what the merit was given to, as the edit request sends them.
     */
    data class Data(
        val id: Long?,
        val merit: String?,
        val date_at: String?,
        val user_id: Long?,
        val student_group: IdName?,
        @SerializedName("class")
        val _class: Class?,
        val ref: String?,
        val ref_id: Long?,
        val reason: Reason?
    ) : Serializable
}
