package com.lorvatro.watanyeaschools.ui.common.models

import android.net.Uri
import java.io.File
import java.io.Serializable

/**
 * A file on the server, or (uri and file set) a picked local file that is not uploaded yet.
 */
data class Attachment(
    val id: Long?,
    val name: String?,
    val url: String?,
    val mime: String?,
    val size: Long?,
    val extension: String?,
    val created_at: String?,
    val updated_at: String?,
    @Transient val uri: Uri? = null,
    @Transient val file: File? = null,
    val date: String? = null,
    val message: String? = null
) : Serializable
