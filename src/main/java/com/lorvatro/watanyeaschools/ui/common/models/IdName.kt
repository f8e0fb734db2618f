package com.lorvatro.watanyeaschools.ui.common.models

import java.io.Serializable

data class IdName(
    val id: Long?,
    val name: String?
) : Serializable {
    /**
     * The text shown in drop-down lists.
     */
    override fun toString(): String {
        return name.toString()
    }
}
