/*
 * Describes a student group by id, name and student count, all nullable.
 */
package com.lorvatro.watanyeaschools.ui.common.models

import java.io.Serializable

data class StudentGroup(
    val id: Long?,
    val name: String?,
    val students_count: Int?
) : Serializable
