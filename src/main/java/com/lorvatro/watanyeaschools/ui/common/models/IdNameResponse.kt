/*
 * Status, message and a mutable IdName list, all nullable and Serializable.
 */
package com.lorvatro.watanyeaschools.ui.common.models

import java.io.Serializable

data class IdNameResponse(
    val status: Int?,
    val message: String?,
    val data: MutableList<IdName>?
) : Serializable
