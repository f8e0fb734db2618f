/*
 * Holds app-wide compile-time constants: server endpoints, header and font-asset values, locale
 * codes, keys for saved values and screen extras, user-type and status strings, and small integer
 * codes.
 */
package com.lorvatro.watanyeaschools.utils

class Constant {

    companion object {

        const val BASE_URL = "https://sms.school.example/api/v1/"
        const val AUTH_URL = "https://sms.school-app.example/broadcasting/auth"
        const val CHAT_URL = "https://sms.school-app.example/"
        const val IMAGE_PATH = "https://sms.school-app.example/storage/"
        /**
         * This is a key name for a stored value, not an address itself.
         */
        const val CURRENT_BASE_URL = "CURRENT_BASE_URL"
        const val ACCEPT_HEADER = "application/json"
        const val CURRENT_FONT = "fonts/Cairo-Regular.ttf"


        const val LOCALE_EN = "en"
        const val LOCALE_AR = "ar"

        /**
         * Each key from here on has its own name as its value. Readers such as
         * SharedPreferenceHelper.getSavedValue(USER_LOGGED) must use the same constant as the
         * writer.
         */
        const val USER_LOGGED = "USER_LOGGED"
        const val STUDENT_ID = "STUDENT_ID"
        const val USER_TYPE = "USER_TYPE"
        const val TEACHER_ID = "TEACHER_ID"
        const val ACCESS_TOKEN = "ACCESS_TOKEN"
        const val USER_DATA = "USER_DATA"
        const val CLIENT_ID = "CLIENT_ID"
        const val CLIENT_SECRET = "CLIENT_SECRET"
        const val SELECTED_SCHOOL = "SELECTED_SCHOOL"
        const val SELECTED_ACADEMIC_YEAR = "SELECTED_ACADEMIC_YEAR"
        const val USER_TYPE_LOGGED = "USER_TYPE_LOGGED"
        /**
         * These are values, not keys: they are compared with what is stored under
         * USER_TYPE_LOGGED. SplashActivity acts only on parent/student and teacher.
         */
        const val USER_TYPE_PARENT_STUDENT = "USER_TYPE_PARENT_STUDENT"
        const val USER_TYPE_ADMISSION = "USER_TYPE_ADMISSION"
        const val USER_TYPE_TEACHER = "USER_TYPE_TEACHER"
        const val APP_LANG = "APP_LANG"
        const val CHANNEL_ID = "CHANNEL_ID"
        const val RECEIVER_ID = "RECEIVER_ID"
        /**
         * RECEIVER/SENDER and CLASS/GROUP reuse 0 and 1, so an Int alone does not show which pair
         * it belongs to.
         */
        const val RECEIVER = 0
        const val SENDER = 1
        const val CLASS = 0
        const val GROUP = 1
        const val LOGGED_CODE = "LOGGED_CODE"
        const val LOGGED_PASSWORD = "LOGGED_PASSWORD"
        const val LOGGED_PROVIDER = "LOGGED_PROVIDER"
        const val LOGGED_PROVIDER_ID = "LOGGED_PROVIDER_ID"
        const val API_TOKEN = "API_TOKEN"
        const val CENTER = "center"
        const val TYPE_GRID = "GRID"
        const val TYPE_HORIZONTAL = "HORIZONTAL"
        const val SCREEN_TYPE = "TYPE"
        const val STUDENT = "STUDENT"
        const val STUDENT_GROUP = "studentsGroup"
        const val NEWS_IMAGE = "news_Image"
        const val FIRST_TIME_OPEN = "FIRST_TIME_OPEN"
        const val FIRE_BASE_TOKEN = "FIRE_BASE_TOKEN"

        //Max Size Video In MB

        const val TEACHER_MAX_VIDEO_SIZE_MB = 600
        /**
         * Limits are in megabytes. A size measured in bytes must be converted before it is
         * compared with them.
         */
        const val PARENT_STUDENT_MAX_VIDEO_SIZE_MB = 250

        const val PUSHER_API_KEY = "YOUR_PUSHER_API_KEY"
        const val PUSHER_CLUSTER = "eu"
        /**
         * These three status strings are distinct, so a status compares equal to at most one of
         * them.
         */
        const val NOT_SENT_YET = "NOT_SENT_YET"
        const val PENDING = "PENDING"
        const val REVIEWED = "REVIEWED"
    }

}
