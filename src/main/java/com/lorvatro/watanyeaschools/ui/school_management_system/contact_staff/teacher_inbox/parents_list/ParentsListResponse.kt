package com.lorvatro.watanyeaschools.ui.school_management_system.contact_staff.teacher_inbox.parents_list

/**
 * A class (classes/{id}) or students group (students-group/{id}) with its students.
 */
data class ParentsListResponse(
    val id: Long?,
    val name: String?,
    val students: List<Student>?
) {
    data class Student(
        val id: Long?,
        val name: String?,
        val parent: Parent?
    )

    /**
     * user_id is the parent's user id, which the chat is opened with.
     */
    data class Parent(
        val id: Long?,
        val user_id: Long?,
        val name: String?
    )
}
