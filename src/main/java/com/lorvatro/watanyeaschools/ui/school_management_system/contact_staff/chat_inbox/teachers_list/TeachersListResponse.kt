package com.lorvatro.watanyeaschools.ui.school_management_system.contact_staff.chat_inbox.teachers_list

import com.lorvatro.watanyeaschools.ui.common.models.IdName

data class TeachersListResponse(
    val status: Int?,
    val message: String?,
    val errors: Any?,
    val msg: String?,
    val data: List<Data>?
) {
    data class Data(
        val id: Long?,
        val user_id: Long?,
        val subject: IdName?,
        val phone: String?,
        val sn: String?,
        val name: String?,
        val date: String?,
        val email: String?
    )
}
