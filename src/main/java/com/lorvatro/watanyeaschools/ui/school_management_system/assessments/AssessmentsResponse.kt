/*
 * Body of the paged assessments request, mapped by Gson. Every field is nullable, so a key missing
 * from the JSON becomes null rather than failing.
 */
package com.lorvatro.watanyeaschools.ui.school_management_system.assessments

import com.lorvatro.watanyeaschools.ui.common.models.Attachment
import com.lorvatro.watanyeaschools.ui.common.models.IdName
import com.lorvatro.watanyeaschools.ui.common.models.Pagination

import java.io.Serializable

data class AssessmentsResponse(val status: Int?,
                               val message: String?,
                               val errors: Any?,
                               val data: List<Data>?,
                               val day: Int?,
                               val meta: Pagination?): Serializable {

    /**
     * One assessment entry; the presenter hands the data list to the view, and meta supplies the
     * last page number.
     */
    data class Data(val id: Long?,
                    val title: String?,
                    val date: String?,
                    val type: IdName?,
                    val attachments: List<Attachment>?,
                    val subject: IdName?): Serializable

}
