/*
 * Page position and size counters of a list reply, all nullable.
 */
package com.lorvatro.watanyeaschools.ui.common.models

import java.io.Serializable

data class Pagination(
    val current_page: Int?,
    val last_page: Int?,
    val per_page: Int?,
    val total: Int?
) : Serializable
