/*
 * Gson maps the extra resources list reply onto this class: a status, a nullable list of resource
 * entries and pagination meta, whose last_page the presenter passes to the view. Each entry holds
 * its recipients, note, date, link, subject, class, attachments and videos.
 */
package com.lorvatro.watanyeaschools.ui.school_management_teacher.period_options.lesson_plan.extra_resources

import com.google.gson.annotations.SerializedName
import com.lorvatro.watanyeaschools.ui.common.models.Attachment
import com.lorvatro.watanyeaschools.ui.common.models.Class
import com.lorvatro.watanyeaschools.ui.common.models.IdName
import com.lorvatro.watanyeaschools.ui.common.models.Pagination
import java.io.Serializable

data class ExtraResourcesTeacherResponse(val status: Int?, val data: List<Data>?, val meta: Pagination?) : Serializable {
    /**
     * The JSON key "class" is a Kotlin keyword, so it maps to classes.
     */
    data class Data(val id: Long?, val send_to: IdName?, val students: List<IdName>?, val note: String?, val date: String?,
                    val hyper_link: String?, val subject: IdName?, @SerializedName("class") val classes: Class?, val attachments: List<Attachment>?,
                    val videos: List<Attachment>?) : Serializable
}
