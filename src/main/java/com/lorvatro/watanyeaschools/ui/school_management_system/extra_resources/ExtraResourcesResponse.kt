/*
 * Carries one reply for a student's extra resources, with the items in a mutable list and
 * pagination in meta; every field may be null.
 */
package com.lorvatro.watanyeaschools.ui.school_management_system.extra_resources

import com.lorvatro.watanyeaschools.ui.common.models.Attachment
import com.lorvatro.watanyeaschools.ui.common.models.IdName
import com.lorvatro.watanyeaschools.ui.common.models.Pagination
import java.io.Serializable

/**
 * One page of a student's extra resources.
 */
data class ExtraResourcesResponse(
    val status: Int?,
    val message: String?,
    val errors: Any?,
    val data: MutableList<Data>?,
    val meta: Pagination?
) : Serializable {
    /**
     * One resource: its subject as an id and name pair, an optional link, and separate video and
     * attachment lists.
     */
    data class Data(
        val id: Long?,
        val subject: IdName?,
        val date: String?,
        val note: String?,
        val hyper_link: String?,
        val videos: List<Attachment>?,
        val attachments: List<Attachment>?
    ) : Serializable
}
