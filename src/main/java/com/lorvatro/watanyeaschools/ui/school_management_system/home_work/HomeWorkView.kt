package com.lorvatro.watanyeaschools.ui.school_management_system.home_work

import com.lorvatro.watanyeaschools.base.BaseView
import com.lorvatro.watanyeaschools.ui.common.models.Attachment
import com.lorvatro.watanyeaschools.ui.common.models.IdName

interface HomeWorkView: BaseView {
    fun showSubjects(response: List<IdName>)
    fun showResult(response: List<HomeWorkResponse.Data>, last: Int)
    fun showNoResult()
    /** A homework list request failed; the view lets the next scroll ask for that page again. */
    fun pageFailed()
    /**
     * position comes with the attachment so one callback can say which entry the upload concerns.
     */
    fun uploadHomeworkSuccess(attachment: Attachment,position:Int)
}
