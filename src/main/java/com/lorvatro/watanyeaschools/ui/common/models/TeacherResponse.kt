package com.lorvatro.watanyeaschools.ui.common.models

import java.io.Serializable

/**
 * Reply of the teacher login; Data is also what the session stores as USER_DATA.
 */
data class TeacherResponse(
    val status: Int?,
    val message: String?,
    val data: Data?
) : Serializable {
    data class Data(
        val teacher: Teacher?,
        val token_type: String?,
        val access_token: String?,
        val refresh_token: String?
    ) : Serializable

    data class Teacher(
        val id: Long?,
        val user_id: Long?,
        val name: String?,
        val email: String?,
        val phone: String?
    ) : Serializable
}
