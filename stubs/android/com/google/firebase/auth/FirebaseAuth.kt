/*
 * Stand-in for Firebase Authentication (not served by the registry): only what LoginActivity
 * calls. Its provider sign-in answers with the Microsoft account whose id the system property
 * "firebase.microsoft.id" names, and fails when none is set.
 */
package com.google.firebase.auth

import android.app.Activity
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class FirebaseAuth private constructor() {

    /** No sign-in is ever left pending by this stand-in. */
    val pendingAuthResult: Task<AuthResult>? = null

    fun useAppLanguage() {}

    fun startActivityForSignInWithProvider(activity: Activity, provider: OAuthProvider): Task<AuthResult> {
        val id = System.getProperty(ACCOUNT_ID_SETTING)
        if (id.isNullOrBlank())
            return Tasks.forException(FirebaseAuthException("No ${provider.providerId} account is set ($ACCOUNT_ID_SETTING)"))
        val profile: Map<String, Any> = mapOf("id" to id)
        return Tasks.forResult(object : AuthResult {
            override val additionalUserInfo = object : AdditionalUserInfo {
                override val profile = profile
            }
        })
    }

    companion object {
        const val ACCOUNT_ID_SETTING = "firebase.microsoft.id"
        private val instance = FirebaseAuth()

        @JvmStatic
        fun getInstance(): FirebaseAuth = instance
    }
}

class FirebaseAuthException(message: String) : Exception(message)

interface AuthResult {
    val additionalUserInfo: AdditionalUserInfo?
}

interface AdditionalUserInfo {
    val profile: Map<String, Any>?
}

class OAuthProvider private constructor(val providerId: String) {
    class Builder(private val providerId: String) {
        fun build() = OAuthProvider(providerId)
    }

    companion object {
        @JvmStatic
        fun newBuilder(providerId: String) = Builder(providerId)
    }
}
