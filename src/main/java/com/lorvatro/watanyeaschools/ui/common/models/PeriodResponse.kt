/*
 * Status, message and a Period list; every field may be null.
 */
package com.lorvatro.watanyeaschools.ui.common.models

import java.io.Serializable

data class PeriodResponse(
    val status: Int?,
    val message: String?,
    val data: List<Period>?
) : Serializable
