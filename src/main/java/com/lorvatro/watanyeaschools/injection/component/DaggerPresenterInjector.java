/*
 * Fills presenters with a shared API service object, taken from one chain of providers that is
 * created lazily. A caller gets a Builder from builder(), must set a BaseView, and calls build();
 * the constructor then wires two cached providers, a Retrofit provider that feeds an
 * ApiServicesInterface provider. Each public inject overload forwards to a private helper, which
 * asks the API provider for its value and hands it to that presenter type's MembersInjector.
 * Nothing on the network side is built until the first inject call. After that, every presenter
 * injected through the same injector instance receives the cached service.
 */
package com.lorvatro.watanyeaschools.injection.component;

import com.lorvatro.watanyeaschools.api.ApiServicesInterface;
import com.lorvatro.watanyeaschools.base.BaseView;
import com.lorvatro.watanyeaschools.injection.module.ContextModule;
import com.lorvatro.watanyeaschools.injection.module.MainNetworkModule;
import com.lorvatro.watanyeaschools.injection.module.MainNetworkModule_ProvideApiServicesInterface$app_releaseFactory;
import com.lorvatro.watanyeaschools.injection.module.MainNetworkModule_ProvideRetrofitInterface$app_releaseFactory;
import com.lorvatro.watanyeaschools.ui.forget_password.ForgetPasswordPresenter;
import com.lorvatro.watanyeaschools.ui.forget_password.ForgetPasswordPresenter_MembersInjector;
import com.lorvatro.watanyeaschools.ui.login.LoginPresenter;
import com.lorvatro.watanyeaschools.ui.login.LoginPresenter_MembersInjector;
import com.lorvatro.watanyeaschools.ui.notification.NotificationsPresenter;
import com.lorvatro.watanyeaschools.ui.notification.NotificationsPresenter_MembersInjector;
import com.lorvatro.watanyeaschools.ui.profile.change_email.ChangeEmailPresenter;
import com.lorvatro.watanyeaschools.ui.profile.change_email.ChangeEmailPresenter_MembersInjector;
import com.lorvatro.watanyeaschools.ui.profile.user_setting.ProfilePresenter;
import com.lorvatro.watanyeaschools.ui.profile.user_setting.ProfilePresenter_MembersInjector;
import com.lorvatro.watanyeaschools.ui.profile.user_setting.change_password.ChangePasswordPresenter;
import com.lorvatro.watanyeaschools.ui.profile.user_setting.change_password.ChangePasswordPresenter_MembersInjector;
import com.lorvatro.watanyeaschools.ui.school_management_system.assessments.AssessmentsPresenter;
import com.lorvatro.watanyeaschools.ui.school_management_system.assessments.AssessmentsPresenter_MembersInjector;
import com.lorvatro.watanyeaschools.ui.school_management_system.attendance.AttendancePresenter;
import com.lorvatro.watanyeaschools.ui.school_management_system.attendance.AttendancePresenter_MembersInjector;
import com.lorvatro.watanyeaschools.ui.school_management_system.contact_staff.chat_inbox.chat.ChatPresenter;
import com.lorvatro.watanyeaschools.ui.school_management_system.contact_staff.chat_inbox.chat.ChatPresenter_MembersInjector;
import com.lorvatro.watanyeaschools.ui.school_management_system.contact_staff.chat_inbox.teachers_list.TeachersListPresenter;
import com.lorvatro.watanyeaschools.ui.school_management_system.contact_staff.chat_inbox.teachers_list.TeachersListPresenter_MembersInjector;
import com.lorvatro.watanyeaschools.ui.school_management_system.contact_staff.send_complaint.SendComplaintPresenter;
import com.lorvatro.watanyeaschools.ui.school_management_system.contact_staff.send_complaint.SendComplaintPresenter_MembersInjector;
import com.lorvatro.watanyeaschools.ui.school_management_system.contact_staff.teacher_inbox.parents_list.ParentsListPresenter;
import com.lorvatro.watanyeaschools.ui.school_management_system.contact_staff.teacher_inbox.parents_list.ParentsListPresenter_MembersInjector;
import com.lorvatro.watanyeaschools.ui.school_management_system.disciplines.DisciplinesPresenter;
import com.lorvatro.watanyeaschools.ui.school_management_system.disciplines.DisciplinesPresenter_MembersInjector;
import com.lorvatro.watanyeaschools.ui.school_management_system.extra_resources.ExtraResourcesPresenter;
import com.lorvatro.watanyeaschools.ui.school_management_system.extra_resources.ExtraResourcesPresenter_MembersInjector;
import com.lorvatro.watanyeaschools.ui.school_management_system.home_work.HomeWorkPresenter;
import com.lorvatro.watanyeaschools.ui.school_management_system.home_work.HomeWorkPresenter_MembersInjector;
import com.lorvatro.watanyeaschools.ui.school_management_system.lesson_plan.LessonPlanPresenter;
import com.lorvatro.watanyeaschools.ui.school_management_system.lesson_plan.LessonPlanPresenter_MembersInjector;
import com.lorvatro.watanyeaschools.ui.school_management_system.merit.MeritsPresenter;
import com.lorvatro.watanyeaschools.ui.school_management_system.merit.MeritsPresenter_MembersInjector;
import com.lorvatro.watanyeaschools.ui.school_management_system.school_announcements.SchoolAnnouncementsPresenter;
import com.lorvatro.watanyeaschools.ui.school_management_system.school_announcements.SchoolAnnouncementsPresenter_MembersInjector;
import com.lorvatro.watanyeaschools.ui.school_management_system.weekly_plan.WeeklyPlanPresenter;
import com.lorvatro.watanyeaschools.ui.school_management_system.weekly_plan.WeeklyPlanPresenter_MembersInjector;
import com.lorvatro.watanyeaschools.ui.school_management_teacher.period_options.attendance.AttendanceTeacherPresenter;
import com.lorvatro.watanyeaschools.ui.school_management_teacher.period_options.attendance.AttendanceTeacherPresenter_MembersInjector;
import com.lorvatro.watanyeaschools.ui.school_management_teacher.period_options.grades.GradeBookTeacherPresenter;
import com.lorvatro.watanyeaschools.ui.school_management_teacher.period_options.grades.GradeBookTeacherPresenter_MembersInjector;
import com.lorvatro.watanyeaschools.ui.school_management_teacher.period_options.lesson_plan.assessments.AssessmentsTeacherPresenter;
import com.lorvatro.watanyeaschools.ui.school_management_teacher.period_options.lesson_plan.assessments.AssessmentsTeacherPresenter_MembersInjector;
import com.lorvatro.watanyeaschools.ui.school_management_teacher.period_options.lesson_plan.assessments.add_assessment.AddAssessmentPresenter;
import com.lorvatro.watanyeaschools.ui.school_management_teacher.period_options.lesson_plan.assessments.add_assessment.AddAssessmentPresenter_MembersInjector;
import com.lorvatro.watanyeaschools.ui.school_management_teacher.period_options.lesson_plan.extra_resources.ExtraResourcesTeacherPresenter;
import com.lorvatro.watanyeaschools.ui.school_management_teacher.period_options.lesson_plan.extra_resources.ExtraResourcesTeacherPresenter_MembersInjector;
import com.lorvatro.watanyeaschools.ui.school_management_teacher.period_options.lesson_plan.extra_resources.add_extra_resources.AddExtraResourcesPresenter;
import com.lorvatro.watanyeaschools.ui.school_management_teacher.period_options.lesson_plan.extra_resources.add_extra_resources.AddExtraResourcesPresenter_MembersInjector;
import com.lorvatro.watanyeaschools.ui.school_management_teacher.period_options.lesson_plan.homework.HomeworkTeacherPresenter;
import com.lorvatro.watanyeaschools.ui.school_management_teacher.period_options.lesson_plan.homework.HomeworkTeacherPresenter_MembersInjector;
import com.lorvatro.watanyeaschools.ui.school_management_teacher.period_options.lesson_plan.homework.add_homework.AddHomeworkPresenter;
import com.lorvatro.watanyeaschools.ui.school_management_teacher.period_options.lesson_plan.homework.add_homework.AddHomeworkPresenter_MembersInjector;
import com.lorvatro.watanyeaschools.ui.school_management_teacher.period_options.lesson_plan.homework.details.HomeworkDetailsTeacherPresenter;
import com.lorvatro.watanyeaschools.ui.school_management_teacher.period_options.lesson_plan.homework.details.HomeworkDetailsTeacherPresenter_MembersInjector;
import com.lorvatro.watanyeaschools.ui.school_management_teacher.period_options.lesson_plan.plans.PlansPresenter;
import com.lorvatro.watanyeaschools.ui.school_management_teacher.period_options.lesson_plan.plans.PlansPresenter_MembersInjector;
import com.lorvatro.watanyeaschools.ui.school_management_teacher.period_options.lesson_plan.plans.add_plan.AddPlanPresenter;
import com.lorvatro.watanyeaschools.ui.school_management_teacher.period_options.lesson_plan.plans.add_plan.AddPlanPresenter_MembersInjector;
import com.lorvatro.watanyeaschools.ui.school_management_teacher.period_options.merits.MeritsTeacherPresenter;
import com.lorvatro.watanyeaschools.ui.school_management_teacher.period_options.merits.MeritsTeacherPresenter_MembersInjector;
import com.lorvatro.watanyeaschools.ui.school_management_teacher.period_options.merits.add_merit.AddMeritPresenter;
import com.lorvatro.watanyeaschools.ui.school_management_teacher.period_options.merits.add_merit.AddMeritPresenter_MembersInjector;
import com.lorvatro.watanyeaschools.ui.school_management_teacher.timetable.TimeTablePresenter;
import com.lorvatro.watanyeaschools.ui.school_management_teacher.timetable.TimeTablePresenter_MembersInjector;

import dagger.internal.Preconditions;
import dagger.internal.SingleCheck;

import javax.inject.Provider;

import retrofit2.Retrofit;

/**
 * Java picks the inject overload at compile time from the argument's declared type. A subclass of
 * one of these presenters therefore resolves to its nearest listed supertype, and only the member
 * that the supertype's MembersInjector knows about is filled.
 */
public final class DaggerPresenterInjector implements PresenterInjector {
  /**
   * Holds the Retrofit source. Only the API-service factory wired in initialize reads it; the
   * inject helpers never do. The Retrofit object is therefore built only when the API service is
   * first requested.
   */
  private Provider<Retrofit> provideRetrofitInterface$app_releaseProvider;

  /**
   * The single source of ApiServicesInterface for every helper below. Because SingleCheck wraps
   * it, the first get() builds the service and later calls return that stored object. All
   * presenters injected by this injector therefore normally share one service and one underlying
   * Retrofit.
   */
  private Provider<ApiServicesInterface> provideApiServicesInterface$app_releaseProvider;

  /**
   * Private, so instances come only from Builder.build(), which has already checked that the
   * BaseView is non-null. Providers are created here once per injector, so a second injector gets
   * its own caches and, once used, its own Retrofit.
   */
  private DaggerPresenterInjector(BaseView baseViewParam) {
    initialize(baseViewParam);
  }

  /**
   * Returns a fresh builder on each call. A builder holds only the view reference, so several
   * build() calls on one builder still produce separate injectors with separate caches.
   */
  public static PresenterInjector.Builder builder() {
    return new Builder();
  }

  /**
   * The order of the two statements matters. The API-service factory receives the Retrofit
   * provider reference at create() time, so the Retrofit field must be assigned first. Swapping
   * the lines would hand the factory a null provider.
   */
  @SuppressWarnings("unchecked")
  private void initialize(final BaseView baseViewParam) {
    // SingleCheck memoizes without locking. The first get() runs the wrapped factory, stores the
    // result and drops the factory; later calls return the stored value. Two threads racing on the
    // very first call may each run the factory. The factory comes from a static create() with no
    // module argument, so no MainNetworkModule instance is needed to build it.
    this.provideRetrofitInterface$app_releaseProvider = SingleCheck.provider(MainNetworkModule_ProvideRetrofitInterface$app_releaseFactory.create());
    // The chain in practice: the first inject call, say for a LoginPresenter, calls get() here.
    // That runs the API factory, which was given the cached Retrofit provider, so Retrofit is
    // built at most once. A later inject for a ChatPresenter gets the stored service back with no
    // factory work.
    this.provideApiServicesInterface$app_releaseProvider = SingleCheck.provider(MainNetworkModule_ProvideApiServicesInterface$app_releaseFactory.create(provideRetrofitInterface$app_releaseProvider));
  }

  /**
   * Each public overload only delegates and ignores the helper's return value. Injecting the same
   * presenter twice rewrites its field with the same cached service, not a new one.
   */
  @Override
  public void inject(LoginPresenter presenter) {
    injectLoginPresenter(presenter);
  }

  @Override
  public void inject(ForgetPasswordPresenter presenter) {
    injectForgetPasswordPresenter(presenter);
  }

  @Override
  public void inject(ChangePasswordPresenter presenter) {
    injectChangePasswordPresenter(presenter);
  }

  @Override
  public void inject(ProfilePresenter presenter) {
    injectProfilePresenter(presenter);
  }

  /**
   * The order of the overloads has no effect. Each one goes straight to its own helper, and all
   * the helpers read the one shared provider.
   */
  @Override
  public void inject(AttendancePresenter presenter) {
    injectAttendancePresenter(presenter);
  }

  @Override
  public void inject(SchoolAnnouncementsPresenter presenter) {
    injectSchoolAnnouncementsPresenter(presenter);
  }

  @Override
  public void inject(TeachersListPresenter presenter) {
    injectTeachersListPresenter(presenter);
  }

  @Override
  public void inject(ChatPresenter presenter) {
    injectChatPresenter(presenter);
  }

  @Override
  public void inject(SendComplaintPresenter presenter) {
    injectSendComplaintPresenter(presenter);
  }

  @Override
  public void inject(ExtraResourcesPresenter presenter) {
    injectExtraResourcesPresenter(presenter);
  }

  @Override
  public void inject(AssessmentsPresenter presenter) {
    injectAssessmentsPresenter(presenter);
  }

  @Override
  public void inject(HomeWorkPresenter presenter) {
    injectHomeWorkPresenter(presenter);
  }

  @Override
  public void inject(LessonPlanPresenter presenter) {
    injectLessonPlanPresenter(presenter);
  }

  @Override
  public void inject(NotificationsPresenter presenter) {
    injectNotificationsPresenter(presenter);
  }

  @Override
  public void inject(WeeklyPlanPresenter presenter) {
    injectWeeklyPlanPresenter(presenter);
  }

  @Override
  public void inject(MeritsPresenter presenter) {
    injectMeritsPresenter(presenter);
  }

  @Override
  public void inject(DisciplinesPresenter presenter) {
    injectDisciplinesPresenter(presenter);
  }

  @Override
  public void inject(ParentsListPresenter presenter) {
    injectParentsListPresenter(presenter);
  }

  /**
   * The overloads from here down draw on the same provider as those above. Every presenter type
   * listed in this class receives the same service instance per injector.
   */
  @Override
  public void inject(AddHomeworkPresenter presenter) {
    injectAddHomeworkPresenter(presenter);
  }

  @Override
  public void inject(HomeworkDetailsTeacherPresenter presenter) {
    injectHomeworkDetailsTeacherPresenter(presenter);
  }

  @Override
  public void inject(HomeworkTeacherPresenter presenter) {
    injectHomeworkTeacherPresenter(presenter);
  }

  @Override
  public void inject(TimeTablePresenter presenter) {
    injectTimeTablePresenter(presenter);
  }

  @Override
  public void inject(AttendanceTeacherPresenter presenter) {
    injectAttendanceTeacherPresenter(presenter);
  }

  @Override
  public void inject(AddMeritPresenter presenter) {
    injectAddMeritPresenter(presenter);
  }

  @Override
  public void inject(MeritsTeacherPresenter presenter) {
    injectMeritsTeacherPresenter(presenter);
  }

  @Override
  public void inject(GradeBookTeacherPresenter presenter) {
    injectGradeBookTeacherPresenter(presenter);
  }

  @Override
  public void inject(AddAssessmentPresenter presenter) {
    injectAddAssessmentPresenter(presenter);
  }

  @Override
  public void inject(AssessmentsTeacherPresenter presenter) {
    injectAssessmentsTeacherPresenter(presenter);
  }

  @Override
  public void inject(AddExtraResourcesPresenter presenter) {
    injectAddExtraResourcesPresenter(presenter);
  }

  @Override
  public void inject(ExtraResourcesTeacherPresenter presenter) {
    injectExtraResourcesTeacherPresenter(presenter);
  }

  @Override
  public void inject(AddPlanPresenter presenter) {
    injectAddPlanPresenter(presenter);
  }

  @Override
  public void inject(PlansPresenter presenter) {
    injectPlansPresenter(presenter);
  }

  @Override
  public void inject(ChangeEmailPresenter presenter) {
    injectChangeEmailPresenter(presenter);
  }

  /**
   * Every helper below follows this pattern. It fetches the service from the cached provider and
   * passes it, with the presenter, to that type's MembersInjector, which sets the presenter's
   * member. It then returns the same presenter that came in. The fetch happens per call, so
   * nothing is created until some presenter is injected.
   */
  private LoginPresenter injectLoginPresenter(LoginPresenter instance) {
    // This get() may be the call that builds Retrofit and the service, so the first inject of any
    // type pays the setup cost. If building throws, the exception leaves through this call and
    // SingleCheck stores nothing. The next inject then tries again.
    LoginPresenter_MembersInjector.injectApiServicesInterface(instance, provideApiServicesInterface$app_releaseProvider.get());
    return instance;
  }

  private ForgetPasswordPresenter injectForgetPasswordPresenter(ForgetPasswordPresenter instance) {
    ForgetPasswordPresenter_MembersInjector.injectApiServicesInterface(instance, provideApiServicesInterface$app_releaseProvider.get());
    return instance;
  }

  private ChangePasswordPresenter injectChangePasswordPresenter(ChangePasswordPresenter instance) {
    ChangePasswordPresenter_MembersInjector.injectApiServicesInterface(instance, provideApiServicesInterface$app_releaseProvider.get());
    return instance;
  }

  private ProfilePresenter injectProfilePresenter(ProfilePresenter instance) {
    ProfilePresenter_MembersInjector.injectApiServicesInterface(instance, provideApiServicesInterface$app_releaseProvider.get());
    return instance;
  }

  private AttendancePresenter injectAttendancePresenter(AttendancePresenter instance) {
    AttendancePresenter_MembersInjector.injectApiServicesInterface(instance, provideApiServicesInterface$app_releaseProvider.get());
    return instance;
  }

  private SchoolAnnouncementsPresenter injectSchoolAnnouncementsPresenter(SchoolAnnouncementsPresenter instance) {
    SchoolAnnouncementsPresenter_MembersInjector.injectApiServicesInterface(instance, provideApiServicesInterface$app_releaseProvider.get());
    return instance;
  }

  private TeachersListPresenter injectTeachersListPresenter(TeachersListPresenter instance) {
    TeachersListPresenter_MembersInjector.injectApiServicesInterface(instance, provideApiServicesInterface$app_releaseProvider.get());
    return instance;
  }

  private ChatPresenter injectChatPresenter(ChatPresenter instance) {
    ChatPresenter_MembersInjector.injectApiServicesInterface(instance, provideApiServicesInterface$app_releaseProvider.get());
    return instance;
  }

  private SendComplaintPresenter injectSendComplaintPresenter(SendComplaintPresenter instance) {
    SendComplaintPresenter_MembersInjector.injectApiServicesInterface(instance, provideApiServicesInterface$app_releaseProvider.get());
    return instance;
  }

  private ExtraResourcesPresenter injectExtraResourcesPresenter(ExtraResourcesPresenter instance) {
    ExtraResourcesPresenter_MembersInjector.injectApiServicesInterface(instance, provideApiServicesInterface$app_releaseProvider.get());
    return instance;
  }

  private AssessmentsPresenter injectAssessmentsPresenter(AssessmentsPresenter instance) {
    AssessmentsPresenter_MembersInjector.injectApiServicesInterface(instance, provideApiServicesInterface$app_releaseProvider.get());
    return instance;
  }

  private HomeWorkPresenter injectHomeWorkPresenter(HomeWorkPresenter instance) {
    HomeWorkPresenter_MembersInjector.injectApiServicesInterface(instance, provideApiServicesInterface$app_releaseProvider.get());
    return instance;
  }

  private LessonPlanPresenter injectLessonPlanPresenter(LessonPlanPresenter instance) {
    LessonPlanPresenter_MembersInjector.injectApiServicesInterface(instance, provideApiServicesInterface$app_releaseProvider.get());
    return instance;
  }

  private NotificationsPresenter injectNotificationsPresenter(NotificationsPresenter instance) {
    NotificationsPresenter_MembersInjector.injectApiServicesInterface(instance, provideApiServicesInterface$app_releaseProvider.get());
    return instance;
  }

  private WeeklyPlanPresenter injectWeeklyPlanPresenter(WeeklyPlanPresenter instance) {
    WeeklyPlanPresenter_MembersInjector.injectApiServicesInterface(instance, provideApiServicesInterface$app_releaseProvider.get());
    return instance;
  }

  private MeritsPresenter injectMeritsPresenter(MeritsPresenter instance) {
    MeritsPresenter_MembersInjector.injectApiServicesInterface(instance, provideApiServicesInterface$app_releaseProvider.get());
    return instance;
  }

  private DisciplinesPresenter injectDisciplinesPresenter(DisciplinesPresenter instance) {
    DisciplinesPresenter_MembersInjector.injectApiServicesInterface(instance, provideApiServicesInterface$app_releaseProvider.get());
    return instance;
  }

  private ParentsListPresenter injectParentsListPresenter(ParentsListPresenter instance) {
    ParentsListPresenter_MembersInjector.injectApiServicesInterface(instance, provideApiServicesInterface$app_releaseProvider.get());
    return instance;
  }

  private AddHomeworkPresenter injectAddHomeworkPresenter(AddHomeworkPresenter instance) {
    AddHomeworkPresenter_MembersInjector.injectApiServicesInterface(instance, provideApiServicesInterface$app_releaseProvider.get());
    return instance;
  }

  private HomeworkDetailsTeacherPresenter injectHomeworkDetailsTeacherPresenter(HomeworkDetailsTeacherPresenter instance) {
    HomeworkDetailsTeacherPresenter_MembersInjector.injectApiServicesInterface(instance, provideApiServicesInterface$app_releaseProvider.get());
    return instance;
  }

  private HomeworkTeacherPresenter injectHomeworkTeacherPresenter(HomeworkTeacherPresenter instance) {
    HomeworkTeacherPresenter_MembersInjector.injectApiServicesInterface(instance, provideApiServicesInterface$app_releaseProvider.get());
    return instance;
  }

  private TimeTablePresenter injectTimeTablePresenter(TimeTablePresenter instance) {
    TimeTablePresenter_MembersInjector.injectApiServicesInterface(instance, provideApiServicesInterface$app_releaseProvider.get());
    return instance;
  }

  private AttendanceTeacherPresenter injectAttendanceTeacherPresenter(AttendanceTeacherPresenter instance) {
    AttendanceTeacherPresenter_MembersInjector.injectApiServicesInterface(instance, provideApiServicesInterface$app_releaseProvider.get());
    return instance;
  }

  private AddMeritPresenter injectAddMeritPresenter(AddMeritPresenter instance) {
    AddMeritPresenter_MembersInjector.injectApiServicesInterface(instance, provideApiServicesInterface$app_releaseProvider.get());
    return instance;
  }

  private MeritsTeacherPresenter injectMeritsTeacherPresenter(MeritsTeacherPresenter instance) {
    MeritsTeacherPresenter_MembersInjector.injectApiServicesInterface(instance, provideApiServicesInterface$app_releaseProvider.get());
    return instance;
  }

  /**
   * As with every helper, the service is fetched fresh from the provider on each call rather than
   * kept in a local field. All helpers therefore see the same cache, including its first-call
   * behaviour.
   */
  private GradeBookTeacherPresenter injectGradeBookTeacherPresenter(GradeBookTeacherPresenter instance) {
    GradeBookTeacherPresenter_MembersInjector.injectApiServicesInterface(instance, provideApiServicesInterface$app_releaseProvider.get());
    return instance;
  }

  private AddAssessmentPresenter injectAddAssessmentPresenter(AddAssessmentPresenter instance) {
    AddAssessmentPresenter_MembersInjector.injectApiServicesInterface(instance, provideApiServicesInterface$app_releaseProvider.get());
    return instance;
  }

  private AssessmentsTeacherPresenter injectAssessmentsTeacherPresenter(AssessmentsTeacherPresenter instance) {
    AssessmentsTeacherPresenter_MembersInjector.injectApiServicesInterface(instance, provideApiServicesInterface$app_releaseProvider.get());
    return instance;
  }

  private AddExtraResourcesPresenter injectAddExtraResourcesPresenter(AddExtraResourcesPresenter instance) {
    AddExtraResourcesPresenter_MembersInjector.injectApiServicesInterface(instance, provideApiServicesInterface$app_releaseProvider.get());
    return instance;
  }

  private ExtraResourcesTeacherPresenter injectExtraResourcesTeacherPresenter(ExtraResourcesTeacherPresenter instance) {
    ExtraResourcesTeacherPresenter_MembersInjector.injectApiServicesInterface(instance, provideApiServicesInterface$app_releaseProvider.get());
    return instance;
  }

  private AddPlanPresenter injectAddPlanPresenter(AddPlanPresenter instance) {
    AddPlanPresenter_MembersInjector.injectApiServicesInterface(instance, provideApiServicesInterface$app_releaseProvider.get());
    return instance;
  }

  private PlansPresenter injectPlansPresenter(PlansPresenter instance) {
    PlansPresenter_MembersInjector.injectApiServicesInterface(instance, provideApiServicesInterface$app_releaseProvider.get());
    return instance;
  }

  /**
   * The last helper. Supporting another presenter type takes three matching pieces: an overload in
   * PresenterInjector, a public inject here, and a helper like this one that calls that type's
   * MembersInjector.
   */
  private ChangeEmailPresenter injectChangeEmailPresenter(ChangeEmailPresenter instance) {
    ChangeEmailPresenter_MembersInjector.injectApiServicesInterface(instance, provideApiServicesInterface$app_releaseProvider.get());
    return instance;
  }

  /**
   * Collects the one required input, the BaseView, and produces the injector. The two module
   * setters are part of PresenterInjector.Builder and are marked deprecated here.
   */
  private static final class Builder implements PresenterInjector.Builder {
    /**
     * Stays null until baseView() is called. build() rejects the builder while it is still null.
     */
    private BaseView baseView;

    /**
     * Rejects a null module with a NullPointerException from checkNotNull and returns this builder
     * for chaining. The module object is not stored, and the providers come from static create()
     * calls. Passing or omitting a MainNetworkModule therefore leaves the built injector
     * unchanged.
     */
    @Override
    @Deprecated
    public Builder networkModule(MainNetworkModule networkModule) {
      Preconditions.checkNotNull(networkModule);
      return this;
    }

    /**
     * Handled the same way as networkModule: a null ContextModule throws, and a non-null one is
     * checked and not kept. Nothing in initialize draws on a ContextModule.
     */
    @Override
    @Deprecated
    public Builder contextModule(ContextModule contextModule) {
      Preconditions.checkNotNull(contextModule);
      return this;
    }

    /**
     * Stores the view after checkNotNull, so a null argument fails here with NullPointerException
     * rather than later in build(). Calling this again replaces the earlier view, and build()
     * passes on the last one set.
     */
    @Override
    public Builder baseView(BaseView baseView) {
      this.baseView = Preconditions.checkNotNull(baseView);
      return this;
    }

    /**
     * Each call creates a new injector with empty provider caches. Two build() calls therefore
     * yield two separate Retrofit and service objects once both injectors are used.
     */
    @Override
    public PresenterInjector build() {
      // Throws IllegalStateException naming BaseView when baseView() was never called. That field
      // is the only builder state that can still be null here.
      Preconditions.checkBuilderRequirement(baseView, BaseView.class);
      return new DaggerPresenterInjector(baseView);
    }
  }
}
