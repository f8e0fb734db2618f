/*
 * Dagger component that does members injection on the app's presenters, taking bindings from
 * ContextModule and MainNetworkModule plus a BaseView passed in through its builder. Dagger
 * generates the implementation. A caller builds one instance with the nested Builder, then passes
 * a presenter to the matching inject overload, which fills that presenter's @Inject fields and
 * methods. Because the component is @Singleton, singleton-scoped bindings are created once per
 * built component and shared by every presenter injected through that same instance. The overloads
 * cover presenters under the school_management_system and school_management_teacher packages,
 * along with the login, password, notification and profile ones.
 */
package com.lorvatro.watanyeaschools.injection.component

import com.lorvatro.watanyeaschools.base.BaseView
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

import dagger.BindsInstance
import dagger.Component

import javax.inject.Singleton

//This interface helps us inject into to observable object in our presenters
@Singleton
@Component(modules = [ContextModule::class, MainNetworkModule::class])
interface PresenterInjector {
    fun inject(presenter: LoginPresenter)
    fun inject(presenter: ForgetPasswordPresenter)
    fun inject(presenter: NotificationsPresenter)
    fun inject(presenter: ChangeEmailPresenter)
    fun inject(presenter: ProfilePresenter)
    fun inject(presenter: ChangePasswordPresenter)
    fun inject(presenter: AssessmentsPresenter)
    fun inject(presenter: AttendancePresenter)
    fun inject(presenter: ChatPresenter)
    fun inject(presenter: TeachersListPresenter)
    fun inject(presenter: SendComplaintPresenter)
    fun inject(presenter: ParentsListPresenter)
    fun inject(presenter: DisciplinesPresenter)
    fun inject(presenter: ExtraResourcesPresenter)
    fun inject(presenter: HomeWorkPresenter)
    fun inject(presenter: LessonPlanPresenter)
    fun inject(presenter: MeritsPresenter)
    fun inject(presenter: SchoolAnnouncementsPresenter)
    fun inject(presenter: WeeklyPlanPresenter)
    /**
     * The teacher-side overloads from here on follow the same rule; the component holds no state
     * per overload, so the order of these methods does not matter.
     */
    fun inject(presenter: AttendanceTeacherPresenter)
    fun inject(presenter: GradeBookTeacherPresenter)
    fun inject(presenter: AssessmentsTeacherPresenter)
    fun inject(presenter: AddAssessmentPresenter)
    fun inject(presenter: ExtraResourcesTeacherPresenter)
    fun inject(presenter: AddExtraResourcesPresenter)
    fun inject(presenter: HomeworkTeacherPresenter)
    fun inject(presenter: AddHomeworkPresenter)
    fun inject(presenter: HomeworkDetailsTeacherPresenter)
    fun inject(presenter: PlansPresenter)
    fun inject(presenter: AddPlanPresenter)
    fun inject(presenter: MeritsTeacherPresenter)
    fun inject(presenter: AddMeritPresenter)
    /**
     * A new presenter that needs injection needs its own overload added next to these; Dagger then
     * generates its injector at build time.
     */
    fun inject(presenter: TimeTablePresenter)

    //This interface helps build our component to make the object
    @Component.Builder
    interface Builder {
        // BindsInstance puts the given BaseView straight into the graph, so every module provider
        // or @Inject member typed BaseView receives this exact object. The generated builder
        // rejects a missing non-nullable instance at build(), so this must be called first.
        @BindsInstance
        fun baseView(baseView: BaseView): Builder

        // Supplies the module instance whose provider methods Dagger calls; if the module has no
        // usable no-argument constructor, build() requires it to be set.
        fun contextModule(contextModule: ContextModule): Builder
        // The setter is named networkModule while its type is MainNetworkModule, and the same rule
        // as contextModule applies.
        fun networkModule(networkModule: MainNetworkModule): Builder

        // Each call returns a new component, so singleton-scoped objects are shared only among
        // presenters injected through the same returned instance.
        fun build(): PresenterInjector
    }
}
