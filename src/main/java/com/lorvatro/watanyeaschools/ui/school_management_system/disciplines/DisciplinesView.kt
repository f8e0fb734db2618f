/*
 * Contract through which a presenter delivers a page of discipline records with the last page
 * number, or reports none.
 */
package com.lorvatro.watanyeaschools.ui.school_management_system.disciplines

import com.lorvatro.watanyeaschools.base.BaseView

interface DisciplinesView : BaseView {

    fun showResult(response: List<DisciplinesResponse.Data>, last: Int)

    fun showNoResult()
}
