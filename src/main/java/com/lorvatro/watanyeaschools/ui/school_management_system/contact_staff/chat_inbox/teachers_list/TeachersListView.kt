package com.lorvatro.watanyeaschools.ui.school_management_system.contact_staff.chat_inbox.teachers_list

import com.lorvatro.watanyeaschools.base.BaseView

interface TeachersListView : BaseView {
    fun teachersListFetchSuccess(data:List<TeachersListResponse.Data>)
    fun teachersListFetchFailed()
    fun showNoResult()
}
