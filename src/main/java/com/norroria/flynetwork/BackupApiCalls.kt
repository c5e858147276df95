/*
 * Declares the backup calls. checkBackupAvailable suspends and returns its Response, while the
 * other two return Call objects that the caller must execute or enqueue. The download is
 * @Streaming, so the backup body is read incrementally instead of being buffered in memory.
 */
package com.norroria.flynetwork

import com.norroria.flynetwork.model.backup.BackupRestoreResponse
import com.norroria.flynetwork.model.backup.CheckBackupResponse
import okhttp3.MultipartBody
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Streaming

interface BackupApiCalls {

    @GET(EndPoints.BACKUP_CHECK)
    suspend fun checkBackupAvailable(): Response<CheckBackupResponse>

    @Multipart
    @POST(EndPoints.BACKUP_UPLOAD)
    fun uploadBackedUpData(@Part filePart: MultipartBody.Part?): Call<BackupRestoreResponse>

    @Streaming
    @GET(EndPoints.BACKUP_DOWNLOAD)
    fun downloadBackedUpData(): Call<ResponseBody>

}
