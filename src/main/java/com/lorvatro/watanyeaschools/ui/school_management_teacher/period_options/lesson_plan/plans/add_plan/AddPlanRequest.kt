package com.lorvatro.watanyeaschools.ui.school_management_teacher.period_options.lesson_plan.plans.add_plan

/**
 * Body of the add and edit lesson-plan requests; _method is "PUT" on edit and null on add.
 */
data class AddPlanRequest(
    val subject: Long?,
    val period_id: Int?,
    val date: String?,
    val title: String?,
    val objective: String?,
    val note: String?,
    val hyper_link: String?,
    val attachments: List<Long>?,
    val videos: List<Long>?,
    val classes: List<Data>?,
    val studentsGroups: List<Long>?,
    val _method: String?
) {
    /**
     * One class row of the plan: the class, its lesson date (yyyy-MM-dd) and period.
     */
    data class Data(
        var lessonClass: Long?,
        var lesson_date: String?,
        var lesson_period_id: Long?
    )
}
