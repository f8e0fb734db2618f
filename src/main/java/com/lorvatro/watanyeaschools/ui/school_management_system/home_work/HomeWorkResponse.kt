/*
 * Models a paged homework list reply. The outer object carries a status, message, errors, a day
 * value and pagination meta, and each Data entry pairs per-student grading fields with the nested
 * HomeWork it belongs to.
 */
package com.lorvatro.watanyeaschools.ui.school_management_system.home_work

import com.lorvatro.watanyeaschools.ui.common.models.Attachment
import com.lorvatro.watanyeaschools.ui.common.models.IdName
import com.lorvatro.watanyeaschools.ui.common.models.Pagination
import com.lorvatro.watanyeaschools.ui.common.models.UserResponse

import java.io.Serializable

/**
 * Every field is nullable, so a reply missing any key still builds and callers must null-check
 * before use.
 */
data class HomeWorkResponse(val status: Int?, val message: String?, val errors: Any?, val data: List<Data>?,val day:Int?,val meta: Pagination?) : Serializable {
    /**
     * attachment is the only var, so it can be replaced after construction while the other fields
     * stay fixed.
     */
    data class Data(val id: Long?, val has_evaluate: Boolean?, val degree: String?, val grade: String?,val grade_name: String?, val student: UserResponse.Student?, val teacher_note: String?,var attachment: Attachment?, val homework: HomeWork?):Serializable {
    }
    /**
     * Due, publish and closing dates and times are kept as separate raw strings, so any parsing or
     * combining is left to the caller.
     */
    data class HomeWork(val id: Long?, val title: String?,val date: String?,  val due_date: String?,val due_time: String?, val publish_date: String?,val publish_time: String?,val closing_date: String?,val closing_time: String?, val hyper_link: String?,
                        val correction: Int?, val correction_name: String?, val total_degree: String?,
                        val note: String?, val instructions: String?, val materials: List<Attachment>?, val subject: IdName?):Serializable {
    }
}
