/*
 * Schedules the TokenWorker to run every two hours, only while the device has a network
 * connection. startTokenWorker hands a periodic request builder to enqueueWorkRequest, which adds
 * the connectivity constraint from getConstraints, builds the request and enqueues it as unique
 * work named after the worker's class. Under the KEEP policy, repeat calls leave an already
 * scheduled job and its timing alone.
 */
package com.lorvatro.watanyeaschools.utils

import android.content.Context
import android.util.Log

import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequest
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager

import com.lorvatro.watanyeaschools.workers.TokenWorker

import java.util.concurrent.TimeUnit

fun startTokenWorker(context: Context?){
    Log.v("WorkerUtils", "***startTokenWorker***")
    enqueueWorkRequest(context,
        TokenWorker::class.java.name,
        PeriodicWorkRequestBuilder<TokenWorker>(2, TimeUnit.HOURS))
}

private fun enqueueWorkRequest(context: Context?, uniqueName: String, workRequestBuilder: PeriodicWorkRequest.Builder){
    Log.v("WorkerUtils", "***enqueueWorkRequest***")
    // A null context schedules nothing; the application context is used so that WorkManager does
    // not hold on to an Activity.
    context?.let {
        WorkManager.getInstance(context.applicationContext).enqueueUniquePeriodicWork(
            uniqueName,
            ExistingPeriodicWorkPolicy.KEEP,
            workRequestBuilder
                .setConstraints(getConstraints())
                .build())

    }

}

/**
 * CONNECTED lets the work run on any network type, but it waits while the device is offline.
 */
private fun getConstraints(): Constraints{
    return Constraints.Builder()
        .setRequiredNetworkType(NetworkType.CONNECTED)
        .build()
}
