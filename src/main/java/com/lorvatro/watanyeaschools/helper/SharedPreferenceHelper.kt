/*
 * Keeps session data and free-form string values in the app's default SharedPreferences, held in
 * one shared instance that init sets up. A signed-in account is stored as Gson JSON under the
 * USER_DATA key, next to a USER_LOGGED flag set to "true". Reading an account back parses that
 * JSON into whichever model type is asked for. Every method reaches storage through a null-safe
 * call, so before init the writers do nothing and the readers return null; getSavedValue is the
 * exception.
 */
package com.lorvatro.watanyeaschools.helper

import android.content.Context
import android.content.SharedPreferences
import android.util.Log

import androidx.preference.PreferenceManager

import com.google.gson.Gson
import com.lorvatro.watanyeaschools.ui.common.models.TeacherResponse
import com.lorvatro.watanyeaschools.ui.common.models.UserResponse

class SharedPreferenceHelper {
    companion object {
        private var mSharedPref: SharedPreferences? = null

        /**
         * Only the first call creates the instance; later calls, with any context, keep the one
         * already stored.
         */
        fun init(context: Context) {
            if (mSharedPref == null) {
                Log.e("mSharedPref", "null")
                mSharedPref = PreferenceManager.getDefaultSharedPreferences(context)
            }
        }

        fun saveUserData(userData: UserResponse.Data) {
            val prefsEditor: SharedPreferences.Editor? = mSharedPref?.edit()
            val json = Gson().toJson(userData)
            prefsEditor?.putString("USER_DATA", json)
            prefsEditor?.putString("USER_LOGGED", "true")
            prefsEditor?.apply()

        }
        /**
         * The JvmName stops this getter from clashing on the JVM with the getUserData function,
         * which has the same signature.
         */
        val userData: UserResponse.Data?
            @JvmName("userData") get() = getUserData()
        val teacherData: TeacherResponse.Data?
            @JvmName("teacherData") get() = getTeacherData()

        /** Null before any sign-in and after deleteUserData. */
        fun getUserData(): UserResponse.Data? {
            return Gson().fromJson(
                mSharedPref?.getString("USER_DATA", null),
                UserResponse.Data::class.java
            )
        }
        /**
         * Each key is removed with its own editor and apply call, six removals in all.
         */
        fun deleteUserData() {
            mSharedPref?.edit()?.remove("USER_DATA")?.apply()
            mSharedPref?.edit()?.remove("USER_LOGGED")?.apply()
            mSharedPref?.edit()?.remove("LOGGED_CODE")?.apply()
            mSharedPref?.edit()?.remove("LOGGED_PASSWORD")?.apply()
            mSharedPref?.edit()?.remove("LOGGED_PROVIDER")?.apply()
            mSharedPref?.edit()?.remove("LOGGED_PROVIDER_ID")?.apply()

        }

        /**
         * Writes the same USER_DATA and USER_LOGGED keys as saveUserData, so whichever account was
         * saved last replaces the other.
         */
        fun saveTeacherData(userData: TeacherResponse.Data) {
            val prefsEditor: SharedPreferences.Editor? = mSharedPref?.edit()
            val json = Gson().toJson(userData)
            prefsEditor?.putString("USER_DATA", json)
            prefsEditor?.putString("USER_LOGGED", "true")
            prefsEditor?.apply()

        }
        /**
         * Parses the same stored JSON that getUserData reads, only into the teacher model.
         */
        fun getTeacherData(): TeacherResponse.Data? {
            return Gson().fromJson(
                mSharedPref?.getString("USER_DATA", null),
                TeacherResponse.Data::class.java
            )
        }

        fun saveValue(key: String, value: String) {
            val prefsEditor: SharedPreferences.Editor? = mSharedPref?.edit()
            prefsEditor?.putString(key, value)
            prefsEditor?.apply()

        }
        fun removeValue(key: String) {
            mSharedPref?.edit()?.remove(key)?.apply()
        }

        /**
         * A missing key yields an empty string; before init the !! throws NullPointerException.
         */
        fun getSavedValue(key: String): String {
            return mSharedPref?.getString(key, "")!!
        }

    }


}
