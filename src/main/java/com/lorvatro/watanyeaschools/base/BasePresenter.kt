/*
 * Keeps the screen's view, cast to the presenter's own view type, and fills the presenter's
 * injected members from a Dagger component built for each presenter instance. Construction runs in
 * source order: the view cast, then the component build, then the init block that calls inject().
 * inject() picks the component's inject overload by matching the concrete presenter class, so
 * injection is done before any subclass constructor body or property initializer runs.
 */
package com.lorvatro.watanyeaschools.base

import com.lorvatro.watanyeaschools.injection.component.DaggerPresenterInjector
import com.lorvatro.watanyeaschools.injection.component.PresenterInjector
import com.lorvatro.watanyeaschools.injection.module.ContextModule
import com.lorvatro.watanyeaschools.injection.module.MainNetworkModule
import com.lorvatro.watanyeaschools.ui.forget_password.ForgetPasswordPresenter
import com.lorvatro.watanyeaschools.ui.login.LoginPresenter
import com.lorvatro.watanyeaschools.ui.notification.NotificationsPresenter
import com.lorvatro.watanyeaschools.ui.profile.change_email.ChangeEmailPresenter
import com.lorvatro.watanyeaschools.ui.profile.user_setting.ProfilePresenter
import com.lorvatro.watanyeaschools.ui.profile.user_setting.change_password.ChangePasswordPresenter
import com.lorvatro.watanyeaschools.ui.school_management_system.assessments.AssessmentsPresenter
import com.lorvatro.watanyeaschools.ui.school_management_system.attendance.AttendancePresenter
import com.lorvatro.watanyeaschools.ui.school_management_system.contact_staff.chat_inbox.chat.ChatPresenter
import com.lorvatro.watanyeaschools.ui.school_management_system.contact_staff.chat_inbox.teachers_list.TeachersListPresenter
import com.lorvatro.watanyeaschools.ui.school_management_system.contact_staff.send_complaint.SendComplaintPresenter
import com.lorvatro.watanyeaschools.ui.school_management_system.contact_staff.teacher_inbox.parents_list.ParentsListPresenter
import com.lorvatro.watanyeaschools.ui.school_management_system.disciplines.DisciplinesPresenter
import com.lorvatro.watanyeaschools.ui.school_management_system.extra_resources.ExtraResourcesPresenter
import com.lorvatro.watanyeaschools.ui.school_management_system.home_work.HomeWorkPresenter
import com.lorvatro.watanyeaschools.ui.school_management_system.lesson_plan.LessonPlanPresenter
import com.lorvatro.watanyeaschools.ui.school_management_system.merit.MeritsPresenter
import com.lorvatro.watanyeaschools.ui.school_management_system.school_announcements.SchoolAnnouncementsPresenter
import com.lorvatro.watanyeaschools.ui.school_management_system.weekly_plan.WeeklyPlanPresenter
import com.lorvatro.watanyeaschools.ui.school_management_teacher.period_options.attendance.AttendanceTeacherPresenter
import com.lorvatro.watanyeaschools.ui.school_management_teacher.period_options.grades.GradeBookTeacherPresenter
import com.lorvatro.watanyeaschools.ui.school_management_teacher.period_options.lesson_plan.assessments.AssessmentsTeacherPresenter
import com.lorvatro.watanyeaschools.ui.school_management_teacher.period_options.lesson_plan.assessments.add_assessment.AddAssessmentPresenter
import com.lorvatro.watanyeaschools.ui.school_management_teacher.period_options.lesson_plan.extra_resources.ExtraResourcesTeacherPresenter
import com.lorvatro.watanyeaschools.ui.school_management_teacher.period_options.lesson_plan.extra_resources.add_extra_resources.AddExtraResourcesPresenter
import com.lorvatro.watanyeaschools.ui.school_management_teacher.period_options.lesson_plan.homework.HomeworkTeacherPresenter
import com.lorvatro.watanyeaschools.ui.school_management_teacher.period_options.lesson_plan.homework.add_homework.AddHomeworkPresenter
import com.lorvatro.watanyeaschools.ui.school_management_teacher.period_options.lesson_plan.homework.details.HomeworkDetailsTeacherPresenter
import com.lorvatro.watanyeaschools.ui.school_management_teacher.period_options.lesson_plan.plans.PlansPresenter
import com.lorvatro.watanyeaschools.ui.school_management_teacher.period_options.lesson_plan.plans.add_plan.AddPlanPresenter
import com.lorvatro.watanyeaschools.ui.school_management_teacher.period_options.merits.MeritsTeacherPresenter
import com.lorvatro.watanyeaschools.ui.school_management_teacher.period_options.merits.add_merit.AddMeritPresenter
import com.lorvatro.watanyeaschools.ui.school_management_teacher.timetable.TimeTablePresenter

/**
 * Base presenter: keeps the view and injects the presenter's ApiServicesInterface on creation.
 */
abstract class BasePresenter<out V : BaseView?>(baseView: BaseView) {
    @Suppress("UNCHECKED_CAST")
    @JvmField
    protected val view: V = baseView as V

    /**
     * This is declared above the init block because inject() reads it, and a property declared
     * after init would still be null when inject() runs. Each presenter instance builds its own
     * component from the view it was given.
     */
    private val injector: PresenterInjector = DaggerPresenterInjector
        .builder()
        .baseView(baseView)
        .contextModule(ContextModule)
        .networkModule(MainNetworkModule)
        .build()

    /**
     * This runs inside the base constructor, so a subclass property with its own initializer is
     * assigned after injection and would overwrite an injected value.
     */
    init {
        inject()
    }

    /**
     * Returns the same object as the view field, for callers that use a getter.
     */
    fun getView(): V = view

    /**
     * Empty lifecycle hooks for presenters to override; ParentsListActivity calls onViewDestroyed
     * from its onDestroy.
     */
    open fun onViewCreated() {}

    open fun onViewDestroyed() {}

    /**
     * Smart-casts this to each concrete presenter so that Kotlin picks the matching typed inject
     * overload on the component at compile time. The when has no else, so a presenter class not
     * listed here gets no injection and no error, and its injected fields stay unset. If one
     * listed class extends another, the earlier branch wins.
     */
    private fun inject() {
        when (this) {
            is ForgetPasswordPresenter -> injector.inject(this)
            is LoginPresenter -> injector.inject(this)
            is NotificationsPresenter -> injector.inject(this)
            is ChangeEmailPresenter -> injector.inject(this)
            is ProfilePresenter -> injector.inject(this)
            is ChangePasswordPresenter -> injector.inject(this)
            is AssessmentsPresenter -> injector.inject(this)
            is AttendancePresenter -> injector.inject(this)
            is ChatPresenter -> injector.inject(this)
            is TeachersListPresenter -> injector.inject(this)
            is SendComplaintPresenter -> injector.inject(this)
            is ParentsListPresenter -> injector.inject(this)
            is DisciplinesPresenter -> injector.inject(this)
            is ExtraResourcesPresenter -> injector.inject(this)
            is HomeWorkPresenter -> injector.inject(this)
            is LessonPlanPresenter -> injector.inject(this)
            is MeritsPresenter -> injector.inject(this)
            is SchoolAnnouncementsPresenter -> injector.inject(this)
            is WeeklyPlanPresenter -> injector.inject(this)
            is AttendanceTeacherPresenter -> injector.inject(this)
            is GradeBookTeacherPresenter -> injector.inject(this)
            is AssessmentsTeacherPresenter -> injector.inject(this)
            is AddAssessmentPresenter -> injector.inject(this)
            is ExtraResourcesTeacherPresenter -> injector.inject(this)
            is AddExtraResourcesPresenter -> injector.inject(this)
            is HomeworkTeacherPresenter -> injector.inject(this)
            is AddHomeworkPresenter -> injector.inject(this)
            is HomeworkDetailsTeacherPresenter -> injector.inject(this)
            is PlansPresenter -> injector.inject(this)
            is AddPlanPresenter -> injector.inject(this)
            is MeritsTeacherPresenter -> injector.inject(this)
            is AddMeritPresenter -> injector.inject(this)
            is TimeTablePresenter -> injector.inject(this)
        }
    }
}
