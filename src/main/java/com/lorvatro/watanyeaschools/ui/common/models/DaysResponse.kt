package com.lorvatro.watanyeaschools.ui.common.models

import java.io.Serializable

/**
 * The school's calendar: the working days of the week, each with its id and English name.
 */
data class DaysResponse(
    val status: Int?,
    val message: String?,
    val data: List<Days>?
) : Serializable {
    data class Days(
        val working_days_names: List<Day>
    ) : Serializable {
        data class Day(
            val id: Int?,
            val name: String?
        ) : Serializable
    }
}
