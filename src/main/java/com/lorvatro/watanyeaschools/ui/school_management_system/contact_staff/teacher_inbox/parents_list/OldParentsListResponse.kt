package com.lorvatro.watanyeaschools.ui.school_management_system.contact_staff.teacher_inbox.parents_list

import com.lorvatro.watanyeaschools.ui.common.models.Pagination

/**
 * The users the teacher already has a chat channel with (messenger/channel-users).
 */
data class OldParentsListResponse(
    val status: Int?,
    val message: String?,
    val data: List<Data>?,
    val meta: Pagination?
) {
    /**
     * id is the user id the chat is opened with.
     */
    data class Data(
        val id: Long?,
        val name: String?
    )
}
