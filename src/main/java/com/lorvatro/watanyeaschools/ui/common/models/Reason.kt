/*
 * Serializable id and title pair, both nullable, compared by value.
 */
package com.lorvatro.watanyeaschools.ui.common.models

import java.io.Serializable

data class Reason(
    val id: Long?,
    val title: String?
) : Serializable
