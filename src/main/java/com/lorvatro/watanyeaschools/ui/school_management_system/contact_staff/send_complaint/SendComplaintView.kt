/*
 * Callbacks the presenter invokes on the screen after a complaint is sent or complaint types load.
 */
package com.lorvatro.watanyeaschools.ui.school_management_system.contact_staff.send_complaint

import com.lorvatro.watanyeaschools.base.BaseView
import com.lorvatro.watanyeaschools.ui.common.models.IdName

interface SendComplaintView : BaseView {

    fun sendComplaintSuccess(response: String)

    fun complaintTypesSuccess(response: List<IdName>)

}
