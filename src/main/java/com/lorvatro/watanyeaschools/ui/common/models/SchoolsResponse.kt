/*
 * Holds a response: status, message, untyped errors and a nullable list of schools with contact
 * details, schedule settings as strings and a language.
 */
package com.lorvatro.watanyeaschools.ui.common.models

import java.io.Serializable

data class SchoolsResponse(
    val status: Int?,
    val message: String?,
    val errors: Any?,
    val data: List<Data>?
) : Serializable {
    data class Data(
        val id: Long?,
        val name: String?,
        val logo: String?,
        val website: String?,
        val phone: String?,
        val email: String?,
        val address: String?,
        val max_number_periods: String?,
        val working_days_in_week: String?,
        val working_period_length: String?,
        val break_period_length: String?,
        val time_between_period: String?,
        val lang: IdName?
    ) : Serializable {
        /**
         * Shows a school by its name alone; a null name yields the text "null".
         */
        override fun toString(): String {
            return name.toString()
        }
    }
}
