/*
 * Status, message and year levels, each with an id, a name and a full_name; every field is
 * nullable and Serializable.
 */
package com.lorvatro.watanyeaschools.ui.common.models

import java.io.Serializable

data class YearLevelResponse(
    val status: Int?,
    val message: String?,
    val data: List<Data>?
) : Serializable {
    data class Data(
        val id: Long?,
        val name: String?,
        val full_name: String?
    ) : Serializable
}
