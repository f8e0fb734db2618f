/*
 * Callbacks the parents-list presenter gives its screen: picker lists, the parents of a class or
 * group, paged previous chats with their last page, and two failure states.
 */
package com.lorvatro.watanyeaschools.ui.school_management_system.contact_staff.teacher_inbox.parents_list

import com.lorvatro.watanyeaschools.base.BaseView
import com.lorvatro.watanyeaschools.ui.common.models.IdName

interface ParentsListView : BaseView {
    fun yearsLevelSuccess(response: List<IdName>)
    fun classesSuccess(response: List<IdName>)
    fun groupsSuccess(response: List<IdName>)
    fun newParentsSuccess(response: List<ParentsListResponse.Student>)
    fun oldParentsSuccess(response: List<OldParentsListResponse.Data>, lastPage: Int?)
    fun showNetworkFailure()
    fun showError()
}
