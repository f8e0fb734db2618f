/*
 * Shared helpers for the app's Android screens and network code, all exposed as static-style
 * functions on the companion object with no instance state. They check connectivity and classify
 * network errors, read the saved app language and build a localized Context from it, and ask for
 * storage permissions. Other helpers set up a notification channel, test URLs and text, and tidy
 * strings for display. The only state they rely on is the "APP_LANG" value in
 * SharedPreferenceHelper, which getLocale, the locale property and setLocale all read.
 */
package com.lorvatro.watanyeaschools.utils

import android.Manifest
import android.app.Activity
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.util.Log
import android.util.Patterns
import android.view.View
import android.webkit.URLUtil
import android.widget.Toast

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.lorvatro.watanyeaschools.R
import com.lorvatro.watanyeaschools.helper.SharedPreferenceHelper

import java.io.File
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.URLDecoder
import java.net.URLEncoder
import java.net.UnknownHostException
import java.util.Locale
import java.util.concurrent.TimeoutException
import java.util.regex.Pattern

import javax.net.ssl.SSLHandshakeException

class Util {
    companion object {
        /**
         * Request codes passed to requestPermissions; the grant result comes back to the Activity
         * tagged with these numbers.
         */
        private const val MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 123
        private const val MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 456

        /**
         * Returns false for a null context or a missing ConnectivityManager; every path that does
         * not return true ends at the final log and false.
         */
        fun isOnline(context: Context?): Boolean {
            context?.let {
                val connMgr =
                    it.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
                connMgr?.let {
                    // On API 29+ the active network counts as online only if it has a cellular,
                    // Wi-Fi or Ethernet transport; a network with none of these falls through to
                    // false.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        val capabilities =
                            connMgr.getNetworkCapabilities(connMgr.activeNetwork)
                        capabilities?.let {

                            if (it.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                                return true
                            } else if (it.hasTransport(
                                    NetworkCapabilities.TRANSPORT_WIFI
                                )
                            ) {
                                return true
                            } else if (it.hasTransport(
                                    NetworkCapabilities.TRANSPORT_ETHERNET
                                )
                            ) {
                                return true
                            }
                        }
                    } else {
                        // Older APIs rely on the deprecated activeNetworkInfo; any exception is
                        // logged and treated as offline.
                        try {
                            val activeNetwork = connMgr.activeNetworkInfo
                            if (activeNetwork?.isConnected == true) {
                                Log.i("update_statut", "Network is available : true")
                                return true
                            } else Unit
                        } catch (e: Exception) {
                            Log.i("update_statut", "" + e.message)
                        }
                    }
                }
            }
            Log.i("update_statut", "Network is available : FALSE ")
            return false
        }

        /**
         * Property view of getLocale(); the getter's JVM name is locale, so Java callers use
         * locale() rather than getLocale().
         */
        val locale: String
            @JvmName("locale") get() = getLocale()

        fun getLocale(): String {
            // An empty saved value means no language was chosen, so Arabic ("ar") is the default.
            val lang = SharedPreferenceHelper.getSavedValue("APP_LANG")
            if (lang.isEmpty())
                return "ar"
            return lang
        }

        /**
         * Sets the process-wide default Locale and returns a new Context whose configuration uses
         * the saved language and its layout direction, e.g. right-to-left for "ar". The passed
         * context's own configuration is left as it was, so callers must use the returned Context.
         * A null input is returned unchanged.
         */
        fun setLocale(context: Context?): Context? {
            context?.let {
                val lang = getLocale()
                val locale = Locale(lang)
                Locale.setDefault(locale)
                val resources = context.resources
                val configuration = Configuration(resources.configuration)
                configuration.setLocale(locale)
                configuration.setLayoutDirection(locale)
                return context.createConfigurationContext(configuration)
            }
            return context
        }

        /**
         * True only for these five exception types or their subclasses; other IO failures count as
         * non-network errors.
         */
        fun isNetworkThrowable(throwable: Throwable): Boolean {
            return throwable is ConnectException
                    || throwable is SocketTimeoutException
                    || throwable is UnknownHostException
                    || throwable is TimeoutException
                    || throwable is SSLHandshakeException

        }

        /**
         * Applies one visibility value (e.g. View.GONE) to every view given, skipping null
         * entries.
         */
        fun setViewVisibility(visibility: Int, vararg views: View?) {
            views?.forEach { it?.visibility = visibility }
        }

        /**
         * Uses the device's ANDROID_ID string as the channel id and returns it, so callers can
         * post notifications to the same channel. Below API 26 no channel is created, but the id
         * is still returned.
         */
        fun createNotificationChannel(context: Context): String {
            val androidId =
                Settings.Secure.getString(context?.contentResolver, Settings.Secure.ANDROID_ID)
            Log.e("android_id", androidId)
            // Create the NotificationChannel only on API 26+
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Log.e("NotificationChannel", "createNotificationChannel")
                val name = "notification name"
                val description = "Notification channel"
                val importance = NotificationManager.IMPORTANCE_DEFAULT
                val channel = NotificationChannel(androidId, name, importance)
                channel.description = description
                // Register the channel with the system
                val notificationManager =
                    context?.getSystemService(NotificationManager::class.java)
                notificationManager?.createNotificationChannel(channel)
            } else {
                Log.e("NotificationChannel", "no")
            }
            return androidId
        }

        /**
         * Returns true only when the permission is already granted or the device runs below API
         * 23. Otherwise it returns false at once. If no rationale is due, it also starts the
         * system request with code 123, and the answer arrives later in the Activity's permission
         * callback. On API 23+ without the grant, context must be an Activity or the cast throws.
         */
        fun checkReadPermission(context: Context?): Boolean {
            var isEnabled = false
            context?.let {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (ContextCompat.checkSelfPermission(
                            context,
                            Manifest.permission.READ_EXTERNAL_STORAGE
                        )
                        != PackageManager.PERMISSION_GRANTED) {
                        // Should we show an explanation?
                        if (ActivityCompat.shouldShowRequestPermissionRationale(
                                context as Activity,
                                Manifest.permission.READ_EXTERNAL_STORAGE
                            )
                        ) {
                        } else {
                            ActivityCompat.requestPermissions(
                                context,
                                arrayOf<String>(Manifest.permission.READ_EXTERNAL_STORAGE),
                                MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE
                            )
                        }
                        isEnabled = false
                    } else {
                        Log.e("Read permission: ", "true")
                        isEnabled = true
                    }
                } else {
                    Log.e("Read permission: ", "true")
                    isEnabled = true
                }
            } ?: kotlin.run {
                isEnabled = false
            }
            return isEnabled
        }


        /**
         * Same flow as checkReadPermission but for WRITE_EXTERNAL_STORAGE with request code 456; a
         * false result means the permission is not yet granted, not that it was refused.
         */
        fun checkWritePermission(context: Context?): Boolean {
            var isEnabled = false
            context?.let {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (ContextCompat.checkSelfPermission(
                            context,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                        )
                        != PackageManager.PERMISSION_GRANTED
                    ) {
                        // Should we show an explanation?
                        if (ActivityCompat.shouldShowRequestPermissionRationale(
                                context as Activity,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                            )
                        ) {
                        } else {
                            ActivityCompat.requestPermissions(
                                context,
                                arrayOf<String>(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                                MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE
                            )
                        }
                        isEnabled = false
                    } else {
                        Log.e("Write permission: ", "true")
                        isEnabled = true
                    }
                } else {
                    Log.e("Write permission: ", "true")
                    isEnabled = true
                }
            } ?: run {
                isEnabled = false
            }
            return isEnabled
        }

        fun isTablet(ctx: Context?): Boolean {
            // Reads the R.bool.isTablet resource, which can vary by resource qualifier; a null
            // context gives false.
            return ctx?.resources?.getBoolean(R.bool.isTablet) ?: false
        }

        /**
         * Checks only the basic Unicode ARABIC block, so characters from other Arabic-related
         * blocks do not count; empty text gives false.
         */
        fun textContainsArabic(text: String): Boolean {
            val textToChar = text.toCharArray()
            for (char in textToChar) {
                if (Character.UnicodeBlock.of(char) == Character.UnicodeBlock.ARABIC) {
                    return true
                }
            }
            return false
        }

        fun getYouTubeId(youTubeUrl: String): String? {
            var video_id: String?
            val pattern =
                "(?<=youtu.be/|watch\\?v=|/videos/|embed/)[^#&?]*"
            val compiledPattern = Pattern.compile(pattern)
            val matcher = compiledPattern.matcher(youTubeUrl)
            if (matcher.find()) {
                video_id = matcher.group()
            } else {
                video_id = null
            }
            return video_id
        }

        fun isUrlImage(url: String): Boolean {
            val extensions = listOf<String>(".png", ".jpg", ".jpeg", ".gif", ".bmp")
            val check = extensions.filter {
                url.toLowerCase(Locale.ENGLISH).contains(it)
            }
            if (check.isNotEmpty()) {
                return true
            }
            return false
        }

        fun decodeUrl(url: String): String {
            // Decodes percent-escapes and turns '+' into a space, using UTF-8.
            return URLDecoder.decode(url, "UTF-8")
        }

        fun encodeUrl(url: String): String {
            // Form-style encoding: spaces become '+' and '/' becomes %2F, so passing a full URL
            // escapes its separators too.
            return URLEncoder.encode(url, "UTF-8")
        }

        /**
         * Flattens JSON-like text for display. Trace for ["a","b"]: one '[' is counted, so the
         * loop runs once. It takes "a","b" from between the first brackets and strips it and the
         * leftover "[]" from the working copy. The elements string becomes " , \"a\",\"b\"". The
         * final replacements drop quotes and colons, turn brackets and braces into spaces, and
         * remove the leading " , ", which gives a,b.
         */
        fun replaceBraces(content: String): String {
            var modifiedContent = content
            var contentElementsNumber = 0
            content.forEach {
                if ("[".contains(it))
                    contentElementsNumber++;
            }
            // With no '[' the loop is skipped, and only the character replacements below apply to
            // the original text.
            if (contentElementsNumber > 0) {
                var modifiedElements = ""
                for (i in 1..contentElementsNumber) {
                    val moreText = modifiedContent.substringAfter("[").substringBefore("]")
                    modifiedContent = modifiedContent.replace(moreText, "").replace("[]", "")
                    modifiedElements += " , $moreText"
                }
                modifiedContent = modifiedElements
            }
            return modifiedContent.replace("[", " ").replace("]", " ")
                .replace("{", " ").replace("}", " ").replace("\"", "")
                .replace(":", "").replaceFirst(" , ", "")
        }

        /**
         * If the URL-encoded name is longer than 140 characters, it keeps only the first 25
         * characters of the base name plus the original extension and encodes that. For example, a
         * 200-character name "report….pdf" becomes the encoded form of its first 25 characters +
         * ".pdf". Shorter names are returned encoded but otherwise unchanged.
         */
        fun getSmallerFileName(fileName: String): String {
            val encodedFileName = encodeUrl(fileName)
            return if (encodedFileName.length > 140) {
                val file = File(fileName)
                encodeUrl(file.nameWithoutExtension.take(25) + "." + file.extension)
            } else {
                encodedFileName
            }
        }

        /**
         * Does nothing for a null context or a null or blank link. If no app can handle the
         * ACTION_VIEW intent, or the start fails in any other way, the error is logged and a long
         * error toast is shown instead of crashing.
         */
        fun openInBrowser(context: Context?, link: String?) {
            context?.let {
                if (!link.isNullOrBlank()) {
                    val openLink =
                        Intent(Intent.ACTION_VIEW, Uri.parse(link))
                    try {
                        context.startActivity(openLink)
                    } catch (e: Exception) {
                        Log.e("StartIntent", e.message, e)
                        Toast.makeText(
                            context,
                            R.string.error_happened,
                            Toast.LENGTH_LONG
                        ).show()
                    }
                }
            }
        }

        fun isValidUrl(url: String?): Boolean {
            // Null or blank input is invalid; otherwise either the Patterns.WEB_URL match or
            // URLUtil.isValidUrl being true is enough.
            return if (url.isNullOrBlank()) false else Patterns.WEB_URL.matcher(url).matches() || URLUtil.isValidUrl(
                url
            )
        }
    }
}
