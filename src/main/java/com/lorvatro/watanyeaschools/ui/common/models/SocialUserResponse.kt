/*
 * Holds a response with a status, message and several error texts, plus optional data.
 */
package com.lorvatro.watanyeaschools.ui.common.models

import java.io.Serializable

data class SocialUserResponse(
    val status: Int?,
    val msg: String?,
    val message: String?,
    val data: Data?,
    val errors: String?,
    val error: String?,
    val error_description: String?
) : Serializable {
    /**
     * Bundles a user, a student list, a teacher and the token type, access token and refresh
     * token.
     */
    data class Data(
        val user: UserResponse.User?,
        val students: List<UserResponse.Student>?,
        val teacher: TeacherResponse.Teacher?,
        val token_type: String?,
        val access_token: String?,
        val refresh_token: String?
    ) : Serializable
}
