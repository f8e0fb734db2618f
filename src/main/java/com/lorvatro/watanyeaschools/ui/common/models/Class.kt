/*
 * Serializable id and name pair, both nullable, with value-based equals.
 */
package com.lorvatro.watanyeaschools.ui.common.models

import java.io.Serializable

data class Class(
    val id: Long?,
    val name: String?
) : Serializable
