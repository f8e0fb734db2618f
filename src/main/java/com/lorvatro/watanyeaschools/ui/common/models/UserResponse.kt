package com.lorvatro.watanyeaschools.ui.common.models

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Reply of the parent and student login; Data is also what the session stores as USER_DATA.
 */
data class UserResponse(
    val status: Int?,
    val message: String?,
    val errors: Any?,
    val data: Data?
) : Serializable {
    data class Data(
        val user: User?,
        val students: List<Student>?,
        val token_type: String?,
        val access_token: String?,
        val refresh_token: String?
    ) : Serializable

    /**
     * type 1 is a parent and type 2 a student.
     */
    data class User(
        val id: Long?,
        var name: String?,
        var email: String?,
        val mobile: String?,
        val type: Int?,
        val parent: IdName?,
        val school: IdName?
    ) : Serializable

    data class Student(
        val id: Long?,
        val name: String?,
        val full_name: String?,
        val first_name_en: String?,
        val first_name_ar: String?,
        val school: IdName?,
        val yearLevel: IdName?,
        @SerializedName("class")
        val _class: IdName?
    ) : Serializable
}
