/*
 * Declares the app's remote school-management API as a Retrofit service interface, covering client
 * registration, login and logout, teacher timetables, classes and subjects, assessments, extra
 * resources, merits, homework, attendance, grades, lesson plans, student-facing lists, and chat.
 * Every method returns an RxJava `Observable<Response<T>>`, so an HTTP error status comes back as
 * a `Response` that the caller must check with `isSuccessful`. The locale and `Accept` headers are
 * passed in as arguments on every call, and the bearer value is passed the same way on most calls.
 * Nothing here adds them automatically.
 */
package com.lorvatro.watanyeaschools.api

import com.lorvatro.watanyeaschools.ui.common.models.Attachment
import com.lorvatro.watanyeaschools.ui.common.models.ClientResponse
import com.lorvatro.watanyeaschools.ui.common.models.DaysResponse
import com.lorvatro.watanyeaschools.ui.common.models.IdNameResponse
import com.lorvatro.watanyeaschools.ui.common.models.PeriodResponse
import com.lorvatro.watanyeaschools.ui.common.models.SocialUserResponse
import com.lorvatro.watanyeaschools.ui.common.models.StatusMsgResponse
import com.lorvatro.watanyeaschools.ui.common.models.TeacherResponse
import com.lorvatro.watanyeaschools.ui.common.models.UserResponse
import com.lorvatro.watanyeaschools.ui.notification.NotificationResponse
import com.lorvatro.watanyeaschools.ui.school_management_system.assessments.AssessmentsResponse
import com.lorvatro.watanyeaschools.ui.school_management_system.attendance.AbsenceCountResponse
import com.lorvatro.watanyeaschools.ui.school_management_system.attendance.AttendanceResponse
import com.lorvatro.watanyeaschools.ui.school_management_system.contact_staff.chat_inbox.chat.CreateChannelResponse
import com.lorvatro.watanyeaschools.ui.school_management_system.contact_staff.chat_inbox.chat.MessagesHistoryResponse
import com.lorvatro.watanyeaschools.ui.school_management_system.contact_staff.chat_inbox.chat.SendFileResponse
import com.lorvatro.watanyeaschools.ui.school_management_system.contact_staff.chat_inbox.chat.SendMessageRequest
import com.lorvatro.watanyeaschools.ui.school_management_system.contact_staff.chat_inbox.chat.SendMessageResponse
import com.lorvatro.watanyeaschools.ui.school_management_system.contact_staff.chat_inbox.teachers_list.TeachersListResponse
import com.lorvatro.watanyeaschools.ui.school_management_system.contact_staff.teacher_inbox.parents_list.OldParentsListResponse
import com.lorvatro.watanyeaschools.ui.school_management_system.contact_staff.teacher_inbox.parents_list.ParentsListResponse
import com.lorvatro.watanyeaschools.ui.school_management_system.disciplines.DisciplinesResponse
import com.lorvatro.watanyeaschools.ui.school_management_system.extra_resources.ExtraResourcesResponse
import com.lorvatro.watanyeaschools.ui.school_management_system.home_work.HomeWorkResponse
import com.lorvatro.watanyeaschools.ui.school_management_system.lesson_plan.LessonPlanResponse
import com.lorvatro.watanyeaschools.ui.school_management_system.merit.MeritsCountResponse
import com.lorvatro.watanyeaschools.ui.school_management_system.merit.MeritsResponse
import com.lorvatro.watanyeaschools.ui.school_management_system.school_announcements.SchoolAnnouncementsResponse
import com.lorvatro.watanyeaschools.ui.school_management_system.weekly_plan.WeeklyPlanResponse
import com.lorvatro.watanyeaschools.ui.school_management_teacher.period_options.attendance.AttandanceTeacherResponse
import com.lorvatro.watanyeaschools.ui.school_management_teacher.period_options.attendance.AttendanceRequest
import com.lorvatro.watanyeaschools.ui.school_management_teacher.period_options.grades.AddGradeResponse
import com.lorvatro.watanyeaschools.ui.school_management_teacher.period_options.grades.GradesTeacherResponse
import com.lorvatro.watanyeaschools.ui.school_management_teacher.period_options.lesson_plan.assessments.AssessmentsTeacherResponse
import com.lorvatro.watanyeaschools.ui.school_management_teacher.period_options.lesson_plan.extra_resources.ExtraResourcesTeacherResponse
import com.lorvatro.watanyeaschools.ui.school_management_teacher.period_options.lesson_plan.homework.HomeworkTeacherResponse
import com.lorvatro.watanyeaschools.ui.school_management_teacher.period_options.lesson_plan.homework.details.HomeworkDetailsTeacherResponse
import com.lorvatro.watanyeaschools.ui.school_management_teacher.period_options.lesson_plan.plans.PlansResponse
import com.lorvatro.watanyeaschools.ui.school_management_teacher.period_options.lesson_plan.plans.add_plan.AddPlanRequest
import com.lorvatro.watanyeaschools.ui.school_management_teacher.period_options.merits.MeritsTeacherResponse
import com.lorvatro.watanyeaschools.ui.school_management_teacher.period_options.merits.add_merit.MeritsReasonsResponse
import com.lorvatro.watanyeaschools.ui.school_management_teacher.timetable.TimeTableResponse
import io.reactivex.Observable
import okhttp3.MultipartBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query

interface ApiServicesInterface {

    //Client
    @FormUrlEncoded
    @POST("clients")
    fun client(@Field("device_id") device_id: String,
               @Field("device_type") device_type: String,
               @Field("os") os: String,
               @Field("os_version") os_version: String,
               @Field("app_version") app_version: String,
               @Field("timezone") timezone: String,
               @Field("fcm_token") fcm_token: String,
               @Header("SMS-Locale") lang: String,
               @Header("Accept") accept: String): Observable<Response<ClientResponse>>

    //Login
    @FormUrlEncoded
    @POST("login")
    fun login(@Field("username") email: String,
              @Field("password") password: String,
              @Field("client_id") client_id: String,
              @Field("client_secret") client_secrete: String,
              @Header("SMS-Locale") lang: String,
              @Header("Accept") accept: String): Observable<Response<UserResponse>>

    //Login Social
    @FormUrlEncoded
    @POST("social/login")
    fun socialLogin(@Field("provider") provider: String,
                    @Field("provider_id") providerId: String,
                    @Header("SMS-Locale") lang: String): Observable<Response<SocialUserResponse>>

    //Teacher Login
    @FormUrlEncoded
    @POST("teacher/login")
    fun loginTeacher(@Field("username") email: String,
                     @Field("password") password: String,
                     @Field("client_id") client_id: String,
                     @Field("client_secret") client_secrete: String,
                     @Header("SMS-Locale") lang: String,
                     @Header("Accept") accept: String): Observable<Response<TeacherResponse>>

    //Logout
    @FormUrlEncoded
    @POST("logout")
    fun logout(@Field("client_id") client_id: String,
               @Field("client_secret") client_secrete: String,
               @Header("Authorization") accessToken: String,
               @Header("SMS-Locale") lang: String,
               @Header("Accept") accept: String): Observable<Response<StatusMsgResponse>>

    //Forget Password
    @GET("forget-password/{mobile}/{userTypeId}")
    fun forgetPassword(@Path("mobile") phone: String,
                       @Path("userTypeId") userTypeId: Int,
                       @Header("SMS-Locale") lang: String,
                       @Header("Accept") accept: String): Observable<Response<StatusMsgResponse>>

    //Change Password
    @FormUrlEncoded
    @POST("users/change-password")
    fun changePassword(@Field("old_password") old_password: String,
                       @Field("password") password: String,
                       @Field("password_confirmation") password_confirmation: String,
                       @Header("Authorization") accessToken: String,
                       @Header("SMS-Locale") lang: String,
                       @Header("Accept") accept: String): Observable<Response<StatusMsgResponse>>

    //Edit Profile
    @FormUrlEncoded
    @POST("users/{userId}")
    fun editProfile(@Path("userId") userId: Long?,
                    @Field("email") email: String,
                    @Field("_method") method: String,
                    @Header("Authorization") accessToken: String,
                    @Header("SMS-Locale") lang: String,
                    @Header("Accept") accept: String): Observable<Response<StatusMsgResponse>>

    //Periods
    @FormUrlEncoded
    @POST("teacher/subject/periods")
    fun getTeacherClassPeriods(@Field("class") classId: Long?,
                               @Field("periodDate") date: String,
                               @Field("subject") subjectId: Long?,
                               @Header("Authorization") accessToken: String,
                               @Header("SMS-Locale") lang: String,
                               @Header("Accept") accept: String): Observable<Response<PeriodResponse>>

    //Time Table
    @GET("time-tables")
    fun getTeacherTimeTable(@Header("Authorization") accessToken: String,
                            @Header("SMS-Locale") lang: String,
                            @Header("Accept") accept: String): Observable<Response<TimeTableResponse>>

    //Teacher Classes
    @GET("classes")
    fun getTeacherClasses(@Query("teacher") teacherId: Long?,
                          @Query("page") page: Int?,
                          @Header("Authorization") accessToken: String,
                          @Header("SMS-Locale") lang: String,
                          @Header("Accept") accept: String): Observable<Response<IdNameResponse>>

    //Teacher Subjects
    @GET("subjects")
    fun getSubjects(@Query("teacher") teacherId: Long?,
                    @Query("classes") classes: Long?,
                    @Query("page") page: Int?,
                    @Header("Authorization") accessToken: String,
                    @Header("SMS-Locale") lang: String,
                    @Header("Accept") accept: String): Observable<Response<IdNameResponse>>

    //Students
    @GET("students")
    fun getStudents(@Query("class") classId: Long?,
                    @Query("subject") subjectId: Long?,
                    @Query("studentsGroup") groupId: Long?,
                    @Query("yearLevel[]") yearLevel: List<Long>,
                    @Query("page") page: Int,
                    @Header("Authorization") accessToken: String,
                    @Header("SMS-Locale") lang: String,
                    @Header("Accept") accept: String): Observable<Response<IdNameResponse>>

    //Teacher Assessments
    @GET("teacher/assessment")
    fun getTeacherAssessments(@Query("subject") subjectId: Long?,
                              @Query("class") classId: Long?,
                              @Query("studentsGroup") groupId: Long?,
                              @Query("page") page: Int,
                              @Header("Authorization") accessToken: String,
                              @Header("SMS-Locale") lang: String,
                              @Header("Accept") accept: String): Observable<Response<AssessmentsTeacherResponse>>

    //Add Teacher Assessments
    @FormUrlEncoded
    @POST("teacher/assessment")
    fun addTeacherAssessments(@Field("subject") subjectId: Long?,
                              @Field("class") classId: Long?,
                              @Field("studentsGroup") groupId: Long?,
                              @Field("period_id") period_id: Int?,
                              @Field("title") title: String,
                              @Field("type") type: Int?,
                              @Field("date") date: String,
                              @Header("Authorization") accessToken: String,
                              @Header("SMS-Locale") lang: String,
                              @Header("Accept") accept: String): Observable<Response<StatusMsgResponse>>

    //Edit Teacher Assessments
    @FormUrlEncoded
    @POST("teacher/assessment/{Id}")
    fun editTeacherAssessments(@Path("Id") id: Long?,
                               @Field("subject") subjectId: Long?,
                               @Field("class") classId: Long?,
                               @Field("studentsGroup") groupId: Long?,
                               @Field("period_id") period_id: Int?,
                               @Field("title") title: String,
                               @Field("type") type: Int?,
                               @Field("date") date: String,
                               @Field("_method") method: String,
                               @Header("Authorization") accessToken: String,
                               @Header("SMS-Locale") lang: String,
                               @Header("Accept") accept: String): Observable<Response<StatusMsgResponse>>

    //Delete Teacher Assessments
    @DELETE("teacher/assessment/{Id}")
    fun deleteTeacherAssessments(@Path("Id") id: Long?,
                                 @Header("Authorization") accessToken: String,
                                 @Header("SMS-Locale") lang: String,
                                 @Header("Accept") accept: String): Observable<Response<StatusMsgResponse>>

    //Teacher ExtraResources
    @GET("teacher/extra-resources")
    fun getTeacherExtraResources(@Query("subject") subjectId: Long?,
                                 @Query("class") classId: Long?,
                                 @Query("studentsGroup") groupId: Long?,
                                 @Query("page") page: Int,
                                 @Header("Authorization") accessToken: String,
                                 @Header("SMS-Locale") lang: String,
                                 @Header("Accept") accept: String): Observable<Response<ExtraResourcesTeacherResponse>>

    //Add Teacher ExtraResources
    @FormUrlEncoded
    @POST("teacher/extra-resources")
    fun addTeacherExtraResources(@Field("subject") subjectId: Long?,
                                 @Field("class") classId: Long?,
                                 @Field("studentsGroup") groupId: Long?,
                                 @Field("period_id") period_id: Int?,
                                 @Field("send_to") send_to: Int?,
                                 @Field("hyper_link") link: String,
                                 @Field("note") note: String,
                                 @Field("students[]") students: List<Long>,
                                 @Field("attachments[]") attachments: List<Long>,
                                 @Field("videos[]") videos: List<Long>,
                                 @Header("Authorization") accessToken: String,
                                 @Header("SMS-Locale") lang: String,
                                 @Header("Accept") accept: String): Observable<Response<StatusMsgResponse>>

    //Edit Teacher ExtraResources
    @FormUrlEncoded
    @POST("teacher/extra-resources/{Id}")
    fun editTeacherExtraResources(@Path("Id") id: Long?,
                                  @Field("subject") subjectId: Long?,
                                  @Field("class") classId: Long?,
                                  @Field("studentsGroup") groupId: Long?,
                                  @Field("period_id") period_id: Int?,
                                  @Field("send_to") send_to: Int?,
                                  @Field("hyper_link") link: String,
                                  @Field("note") note: String,
                                  @Field("students[]") students: List<Long>,
                                  @Field("attachments[]") attachments: List<Long>,
                                  @Field("videos[]") videos: List<Long>,
                                  @Field("_method") method: String,
                                  @Header("Authorization") accessToken: String,
                                  @Header("SMS-Locale") lang: String,
                                  @Header("Accept") accept: String): Observable<Response<StatusMsgResponse>>

    //Delete Teacher ExtraResources
    @DELETE("teacher/extra-resources/{Id}")
    fun deleteTeacherExtraResources(@Path("Id") id: Long?,
                                    @Header("Authorization") accessToken: String,
                                    @Header("SMS-Locale") lang: String,
                                    @Header("Accept") accept: String): Observable<Response<StatusMsgResponse>>

    //Teacher Merits
    @GET("teacher/merits")
    fun getTeacherMerits(@Query("class") classId: Long?,
                         @Query("studentsGroup") groupId: Long?,
                         @Query("page") page: Int,
                         @Header("Authorization") accessToken: String,
                         @Header("SMS-Locale") lang: String,
                         @Header("Accept") accept: String,
                         @Query("keyword") keyword: String? = null,
                         @Query("order") order: String = "date_at",
                         @Query("orderDir") orderDir: String = "DESC"): Observable<Response<MeritsTeacherResponse>>

    //Merits Reasons
    @GET("merit-reason")
    fun getTeacherMeritsReasons(@Query("type") type: Int?,
                                @Query("page") page: Int,
                                @Header("Authorization") accessToken: String,
                                @Header("SMS-Locale") lang: String,
                                @Header("Accept") accept: String): Observable<Response<MeritsReasonsResponse>>

    // Add Teacher Merits
    @FormUrlEncoded
    @POST("teacher/new-store-merit")
    fun addTeacherMerit(@Field("class") classId: Long?,
                        @Field("studentsGroup") groupId: Long?,
                        @Field("ref") ref: String,
                        @Field("ref_ids[]") refIds: List<Long>,
                        @Field("merit") merit: String,
                        @Field("reason") reason: Long?,
                        @Field("date_at") date: String,
                        @Header("Authorization") accessToken: String,
                        @Header("SMS-Locale") lang: String,
                        @Header("Accept") accept: String): Observable<Response<StatusMsgResponse>>

    // Edit Teacher Merits
    @FormUrlEncoded
    @POST("teacher/merits/{Id}")
    fun editTeacherMerit(@Path("Id") id: Long?,
                         @Field("class") classId: Long?,
                         @Field("studentsGroup") groupId: Long?,
                         @Field("ref") ref: String,
                         @Field("ref_id") ref_id: Long?,
                         @Field("merit") merit: String,
                         @Field("reason") reason: Long?,
                         @Field("date_at") date: String,
                         @Field("_method") method: String,
                         @Header("Authorization") accessToken: String,
                         @Header("SMS-Locale") lang: String,
                         @Header("Accept") accept: String): Observable<Response<StatusMsgResponse>>

    //Delete Teacher Merits
    @DELETE("teacher/merits/{Id}")
    fun deleteTeacherMerits(@Path("Id") id: Long?,
                            @Header("Authorization") accessToken: String,
                            @Header("SMS-Locale") lang: String,
                            @Header("Accept") accept: String): Observable<Response<Void>>

    //Teacher HomeWork
    @GET("teacher/homework")
    fun getTeacherHomework(@Query("subject") subjectId: Long?,
                           @Query("class") classId: Long?,
                           @Query("studentsGroup") groupId: Long?,
                           @Query("date") date: String?,
                           @Query("page") page: Int,
                           @Header("Authorization") accessToken: String,
                           @Header("SMS-Locale") lang: String,
                           @Header("Accept") accept: String,
                           @Query("embed") embed: String = "attachments,subject,class,studentsGroup,students",
                           @Query("order") order: String = "publish_date",
                           @Query("orderDir") orderDir: String = "DESC",
                           @Query("keyword") keyword: String? = null): Observable<Response<HomeworkTeacherResponse>>

    //Add Teacher HomeWork
    @FormUrlEncoded
    @POST("teacher/new-store-homework")
    fun addTeacherHomework(@Field("title") title: String?,
                           @Field("send_to") send_to: Int?,
                           @Field("students[]") students: List<Long>?,
                           @Field("subject") subjectId: Long?,
                           @Field("classes[]") classes: List<Long?>,
                           @Field("publish_date") publish_date: String?,
                           @Field("closing_date") closing_date: String?,
                           @Field("submission_date") submission_date: String?,
                           @Field("publish_time") publish_time: String?,
                           @Field("closing_time") closing_time: String?,
                           @Field("submission_time") submission_time: String?,
                           @Field("hyper_link") link: String?,
                           @Field("note") note: String?,
                           @Field("correction") correction: Int?,
                           @Field("degree") degree: String?,
                           @Field("type") type: Int?,
                           @Field("attachments[]") attachments: List<Long>,
                           @Header("Authorization") accessToken: String,
                           @Header("SMS-Locale") lang: String,
                           @Header("Accept") accept: String): Observable<Response<StatusMsgResponse>>

    //Edit Teacher HomeWork
    @FormUrlEncoded
    @POST("teacher/homework/{Id}")
    fun editTeacherHomework(@Path("Id") id: Long?,
                            @Field("title") title: String?,
                            @Field("send_to") send_to: Int?,
                            @Field("students[]") students: List<Long>?,
                            @Field("subject") subjectId: Long?,
                            @Field("class") classId: Long?,
                            @Field("publish_date") publish_date: String?,
                            @Field("closing_date") closing_date: String?,
                            @Field("submission_date") submission_date: String?,
                            @Field("publish_time") publish_time: String?,
                            @Field("closing_time") closing_time: String?,
                            @Field("submission_time") submission_time: String?,
                            @Field("hyper_link") link: String?,
                            @Field("note") note: String?,
                            @Field("correction") correction: Int?,
                            @Field("degree") degree: String?,
                            @Field("type") type: Int?,
                            @Field("attachments[]") attachments: List<Long>,
                            @Field("_method") method: String,
                            @Header("Authorization") accessToken: String,
                            @Header("SMS-Locale") lang: String,
                            @Header("Accept") accept: String): Observable<Response<StatusMsgResponse>>

    //Delete Teacher HomeWork
    @DELETE("teacher/homework/{Id}")
    fun deleteTeacherHomework(@Path("Id") id: Long?,
                              @Header("Authorization") accessToken: String,
                              @Header("SMS-Locale") lang: String,
                              @Header("Accept") accept: String): Observable<Response<StatusMsgResponse>>

    //Teacher HomeWork Details
    @GET("homework-details/{Id}")
    fun detailsTeacherHomework(@Path("Id") id: Long?,
                               @Header("Authorization") accessToken: String,
                               @Header("SMS-Locale") lang: String,
                               @Header("Accept") accept: String): Observable<Response<HomeworkDetailsTeacherResponse>>

    //Add HomeWork Correction
    @FormUrlEncoded
    @POST("homework-correction/{Id}")
    fun addCorrection(@Path("Id") id: Long?,
                      @Field("degree") degree: String,
                      @Field("grade") grade: String,
                      @Field("note") note: String,
                      @Header("Authorization") accessToken: String,
                      @Header("SMS-Locale") lang: String,
                      @Header("Accept") accept: String): Observable<Response<StatusMsgResponse>>

    //Teacher Attendance
    @GET("students")
    fun getTeacherAttendance(@Query("subject") subjectId: Long?,
                             @Query("class") classId: Long?,
                             @Query("studentsGroup") groupId: Long?,
                             @Query("attendanceDate") date: String,
                             @Query("attendancePeriod") period: Int?,
                             @Query("page") page: Int,
                             @Header("Authorization") accessToken: String,
                             @Header("SMS-Locale") lang: String,
                             @Header("Accept") accept: String): Observable<Response<AttandanceTeacherResponse>>

    //Edit Teacher Attendance
    @POST("teacher/attendance")
    fun editTeacherAttendance(@Body request: AttendanceRequest,
                              @Header("Authorization") accessToken: String,
                              @Header("SMS-Locale") lang: String,
                              @Header("Accept") accept: String): Observable<Response<StatusMsgResponse>>

    //Get Days
    @FormUrlEncoded
    @POST("scheduling-calendar")
    fun getDays(@Field("student_id") studentId: Long,
                @Header("Authorization") accessToken: String,
                @Header("SMS-Locale") lang: String,
                @Header("Accept") accept: String): Observable<Response<DaysResponse>>

    //Complaints Type
    @GET("complaint-types")
    fun complaintTypes(@Query("school") school: Long,
                       @Header("SMS-Locale") lang: String,
                       @Header("Accept") accept: String): Observable<Response<IdNameResponse>>

    //Send Complaint
    @FormUrlEncoded
    @POST("complaints")
    fun sendComplaint(@Field("complaint_type_id") type: Long,
                      @Field("description") description: String,
                      @Field("parent_id") parent_id: Long,
                      @Field("school_id") school_id: Long,
                      @Header("Authorization") accessToken: String,
                      @Header("SMS-Locale") lang: String,
                      @Header("Accept") accept: String): Observable<Response<StatusMsgResponse>>

    //Notification
    @GET("notifications")
    fun getNotification(@Query("page") page: Int,
                        @Header("Authorization") accessToken: String,
                        @Header("SMS-Locale") lang: String,
                        @Header("Accept") accept: String): Observable<Response<NotificationResponse>>

    //Teachers List
    @GET("students/{id}/teachers")
    fun getTeachersList(@Path("id") id: Long,
                        @Header("Authorization") accessToken: String,
                        @Header("SMS-Locale") lang: String,
                        @Header("Accept") accept: String): Observable<Response<TeachersListResponse>>

    //Attendance
    @FormUrlEncoded
    @POST("attendance")
    fun getAttendance(@Field("student_id") studentId: Long,
                      @Field("date") date: String?,
                      @Field("subject") subject: Long?,
                      @Field("page") page: Int,
                      @Header("Authorization") accessToken: String,
                      @Header("SMS-Locale") lang: String,
                      @Header("Accept") accept: String): Observable<Response<AttendanceResponse>>

    //Disciplines
    @FormUrlEncoded
    @POST("discipline")
    fun getDisciplines(@Field("student") studentId: Long,
                       @Query("page") page: Int,
                       @Header("Authorization") accessToken: String,
                       @Header("SMS-Locale") lang: String,
                       @Header("Accept") accept: String): Observable<Response<DisciplinesResponse>>

    //Home Work
    @FormUrlEncoded
    @POST("homework")
    fun getHomeWorks(@Field("student_id") studentId: Long,
                     @Field("date") date: String?,
                     @Field("subject") subject: Long?,
                     @Field("page") page: Int,
                     @Header("Authorization") accessToken: String,
                     @Header("SMS-Locale") lang: String,
                     @Header("Accept") accept: String): Observable<Response<HomeWorkResponse>>

    //Lesson Plan
    @FormUrlEncoded
    @POST("lesson-plans")
    fun getLessonPlan(@Field("student_id") studentId: Long,
                      @Field("date") date: String?,
                      @Field("subject") subject: Long?,
                      @Field("page") page: Int,
                      @Header("Authorization") accessToken: String,
                      @Header("SMS-Locale") lang: String,
                      @Header("Accept") accept: String): Observable<Response<LessonPlanResponse>>

    //Assessments
    @FormUrlEncoded
    @POST("assessment")
    fun getAssessments(@Field("student_id") studentId: Long,
                       @Field("date") date: String?,
                       @Field("subject") subject: Long?,
                       @Field("page") page: Int,
                       @Header("Authorization") accessToken: String,
                       @Header("SMS-Locale") lang: String,
                       @Header("Accept") accept: String): Observable<Response<AssessmentsResponse>>

    //Extra Resources
    @FormUrlEncoded
    @POST("extra-resource")
    fun getExtraResources(@Field("student_id") studentId: Long,
                          @Field("date") date: String?,
                          @Field("subject") subject: Long?,
                          @Field("page") page: Int,
                          @Header("Authorization") accessToken: String,
                          @Header("SMS-Locale") lang: String,
                          @Header("Accept") accept: String): Observable<Response<ExtraResourcesResponse>>

    //Weekly Plan
    @GET("weekly-plans")
    fun getWeeklyPlan(@Query("student_id") studentId: Long,
                      @Query("date") date: String?,
                      @Query("subject") subject: Long?,
                      @Query("page") page: Int,
                      @Header("Authorization") accessToken: String,
                      @Header("SMS-Locale") lang: String,
                      @Header("Accept") accept: String): Observable<Response<WeeklyPlanResponse>>

    //Grades
    @GET("teacher/grades")
    fun getTeacherGrades(@Query("subject") subjectId: Long?,
                         @Query("class") classId: Long?,
                         @Query("studentsGroup") groupId: Long?,
                         @Header("Authorization") accessToken: String,
                         @Header("SMS-Locale") lang: String,
                         @Header("Accept") accept: String): Observable<Response<GradesTeacherResponse>>

    //Teacher Plans
    @GET("teacher/lesson-plans")
    fun getTeacherPlans(@Query("subject") subjectId: Long?,
                        @Query("classes") classId: Long?,
                        @Query("studentsGroup") groupId: Long?,
                        @Query("date") date: String?,
                        @Header("Authorization") accessToken: String,
                        @Header("SMS-Locale") lang: String,
                        @Header("Accept") accept: String): Observable<Response<PlansResponse>>

    //Edit Teacher Plan
    @POST("teacher/lesson-plans/{planId}")
    fun editTeacherPlan(@Path("planId") planId: Long,
                        @Body request: AddPlanRequest,
                        @Header("Authorization") accessToken: String,
                        @Header("SMS-Locale") lang: String,
                        @Header("Accept") accept: String): Observable<Response<StatusMsgResponse>>

    //Add Teacher Plan
    @POST("teacher/lesson-plans")
    fun addTeacherPlan(@Body request: AddPlanRequest,
                       @Header("Authorization") accessToken: String,
                       @Header("SMS-Locale") lang: String,
                       @Header("Accept") accept: String): Observable<Response<StatusMsgResponse>>

    //Delete Teacher Plans
    @DELETE("teacher/lesson-plans/{planId}")
    fun deleteTeacherPlans(@Path("planId") planId: Long?,
                           @Header("Authorization") accessToken: String,
                           @Header("SMS-Locale") lang: String,
                           @Header("Accept") accept: String): Observable<Response<StatusMsgResponse>>

    //Edit Teacher Grades
    @FormUrlEncoded
    @POST("teacher/update/grades")
    fun editTeacherGrades(@Field("grade_book_student_id") grade_book_student_id: Long?,
                          @Field("column_id") column_id: Long?,
                          @Field("grade_id") grade_id: Long?,
                          @Field("value") value: Float?,
                          @Header("Authorization") accessToken: String,
                          @Header("SMS-Locale") lang: String,
                          @Header("Accept") accept: String): Observable<Response<StatusMsgResponse>>


    //Add Teacher Grades
    @FormUrlEncoded
    @POST("teacher/grades")
    fun addTeacherGrades(@Field("student_id") student_id: Long?,
                         @Field("column_id") column_id: Long?,
                         @Field("marking_period_id") marking_period_id: Long?,
                         @Field("grade_book_id") grade_book_id: Long?,
                         @Field("grade") grade: Float?,
                         @Header("Authorization") accessToken: String,
                         @Header("SMS-Locale") lang: String,
                         @Header("Accept") accept: String): Observable<Response<AddGradeResponse>>

    //Absence Count
    @GET("attendance/{id}/absent-count")
    fun getAbsenceCount(@Path("id") id: Long,
                        @Header("Authorization") accessToken: String,
                        @Header("SMS-Locale") lang: String,
                        @Header("Accept") accept: String): Observable<Response<AbsenceCountResponse>>

    //Merits
    @FormUrlEncoded
    @POST("merits?scope=micro")
    fun getMerits(@Field("ref") ref: String,
                  @Field("refId") student_id: Long?,
                  @Field("merit") merit: String,
                  @Field("page") page: Int,
                  @Header("Authorization") accessToken: String,
                  @Header("SMS-Locale") lang: String,
                  @Header("Accept") accept: String): Observable<Response<MeritsResponse>>

    //Merits Count
    @GET("merits/{id}/new-count")
    fun getMeritsCount(@Path("id") studentId: Long,
                       @Header("Authorization") accessToken: String,
                       @Header("SMS-Locale") lang: String,
                       @Header("Accept") accept: String): Observable<Response<MeritsCountResponse>>

    @GET("school-ads?scope=micro")
    fun getSchoolAds(@Query("school") school: Long,
                     @Query("page") page: Int,
                     @Header("Authorization") accessToken: String,
                     @Header("SMS-Locale") lang: String,
                     @Header("Accept") accept: String): Observable<Response<SchoolAnnouncementsResponse>>

    //Subjects
    @FormUrlEncoded
    @POST("student-subjects")
    fun getSubjects(@Field("student_id") studentId: Long,
                    @Header("Authorization") accessToken: String,
                    @Header("SMS-Locale") lang: String,
                    @Header("Accept") accept: String): Observable<Response<IdNameResponse>>

    //Year Level Classes
    @GET("classes")
    fun getTeacherYearLevelClasses(@Query("teacher") teacherId: Long?,
                                   @Query("yearLevel") yearLevel: Long?,
                                   @Query("page") page: Int?,
                                   @Header("Authorization") accessToken: String,
                                   @Header("SMS-Locale") lang: String,
                                   @Header("Accept") accept: String): Observable<Response<IdNameResponse>>

    //Colored Groups
    @GET("color-group")
    fun getColoredGroups(@Query("class") classId: Long?,
                         @Query("page") page: Int,
                         @Header("Authorization") accessToken: String,
                         @Header("SMS-Locale") lang: String,
                         @Header("Accept") accept: String): Observable<Response<IdNameResponse>>

    //Teacher Groups
    @GET("students-group")
    fun getTeacherGroups(@Query("teacher") teacherId: Long?,
                         @Query("subject") subjectId: Long?,
                         @Query("yearLevel") yearLevelrId: Long?,
                         @Query("page") page: Int?,
                         @Header("Authorization") accessToken: String,
                         @Header("SMS-Locale") lang: String,
                         @Header("Accept") accept: String): Observable<Response<IdNameResponse>>

    //Messages
    @GET("messenger/messages?orderDir=desc&order=created_at")
    fun getMessagesHistory(@Query("channel") channelId: Long,
                           @Query("page") page: Int,
                           @Header("Authorization") accessToken: String,
                           @Header("SMS-Locale") lang: String,
                           @Header("Accept") accept: String): Observable<Response<MessagesHistoryResponse>>

    //Send Message
    @POST("messenger/send-message")
    fun sendMessage(@Body request: SendMessageRequest,
                    @Header("Authorization") accessToken: String,
                    @Header("SMS-Locale") lang: String,
                    @Header("Accept") accept: String): Observable<Response<SendMessageResponse>>

    //Uploaded File Message
    @Multipart
    @POST("messenger/upload")
    fun uploadMessageFile(@Part attachments: MultipartBody.Part,
                          @Header("Authorization") accessToken: String,
                          @Header("SMS-Locale") lang: String,
                          @Header("Accept") accept: String): Observable<Response<SendFileResponse>>

    //Delete File
    @DELETE("files/{fileId}")
    fun deleteFile(@Path("fileId") fileId: Long?,
                   @Header("Authorization") accessToken: String,
                   @Header("SMS-Locale") lang: String,
                   @Header("Accept") accept: String): Observable<Response<StatusMsgResponse>>

    //Create Private Chat Channel
    @FormUrlEncoded
    @POST("messenger/request-chat")
    fun createPrivateChannel(@Field("from_user") from_user: Long,
                             @Field("to_user") to_user: Long,
                             @Header("Authorization") accessToken: String,
                             @Header("SMS-Locale") lang: String,
                             @Header("Accept") accept: String): Observable<Response<CreateChannelResponse>>

    //Old Parents
    @GET("messenger/channel-users")
    fun getOldParents(@Query("page") page: Int?,
                      @Header("Authorization") accessToken: String,
                      @Header("SMS-Locale") lang: String,
                      @Header("Accept") accept: String): Observable<Response<OldParentsListResponse>>

    //Class Parents
    @GET("classes/{id}")
    fun getClassParents(@Path("id") id: Long,
                        @Query("page") page: Int?,
                        @Header("Authorization") accessToken: String,
                        @Header("SMS-Locale") lang: String,
                        @Header("Accept") accept: String): Observable<Response<ParentsListResponse>>

    //Group Parents
    @GET("students-group/{id}")
    fun getGroupParents(@Path("id") id: Long,
                        @Query("page") page: Int?,
                        @Header("Authorization") accessToken: String,
                        @Header("SMS-Locale") lang: String,
                        @Header("Accept") accept: String): Observable<Response<ParentsListResponse>>

    //Uploaded Lesson Plan Videos
    @Multipart
    @POST("lesson-plans/upload-attachments-videos")
    fun uploadPlanVideos(@Part attachments: MultipartBody.Part,
                         @Header("Authorization") accessToken: String,
                         @Header("SMS-Locale") lang: String,
                         @Header("Accept") accept: String): Observable<Response<Attachment>>

    //Uploaded Lesson Plan Attachment
    @Multipart
    @POST("lesson-plans/upload-attachments")
    fun uploadPlanAttachment(@Part attachments: MultipartBody.Part,
                             @Header("Authorization") accessToken: String,
                             @Header("SMS-Locale") lang: String,
                             @Header("Accept") accept: String): Observable<Response<Attachment>>


    //Uploaded Extra Resources Videos
    @Multipart
    @POST("extra-resources/upload-attachments-videos")
    fun uploadExtraResourcesVideos(@Part attachments: MultipartBody.Part,
                                   @Header("Authorization") accessToken: String,
                                   @Header("SMS-Locale") lang: String,
                                   @Header("Accept") accept: String): Observable<Response<Attachment>>

    //Uploaded Extra Resources Attachment
    @Multipart
    @POST("extra-resources/upload-attachments")
    fun uploadExtraResourcesAttachment(@Part attachments: MultipartBody.Part,
                                       @Header("Authorization") accessToken: String,
                                       @Header("SMS-Locale") lang: String,
                                       @Header("Accept") accept: String): Observable<Response<Attachment>>

    //Uploaded Homework Attachment
    @Multipart
    @POST("homework/upload-attachments")
    fun uploadHomeworkAttachment(@Part attachments: MultipartBody.Part,
                                 @Header("Authorization") accessToken: String,
                                 @Header("SMS-Locale") lang: String,
                                 @Header("Accept") accept: String): Observable<Response<Attachment>>

    //Uploaded Homework File
    @Multipart
    @POST("upload-student-attachments")
    fun uploadHomeworkFile(@Part("plan_id") homeworkId: Long,
                           @Part attachments: MultipartBody.Part,
                           @Header("Authorization") accessToken: String,
                           @Header("SMS-Locale") lang: String,
                           @Header("Accept") accept: String): Observable<Response<Attachment>>

    //Year Levels
    @GET("year-levels")
    fun yearsLevelTeacher(@Query("stage") stage: Long?,
                          @Query("teacher") teacherId: Long?,
                          @Header("SMS-Locale") lang: String,
                          @Header("Accept") accept: String): Observable<Response<IdNameResponse>>
}
