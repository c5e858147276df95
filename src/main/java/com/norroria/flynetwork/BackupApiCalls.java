/*
 * Declares the backup calls without Continuations, so none of them suspend. checkBackupAvailable
 * returns its Response directly, while the other two return Call objects that the caller must
 * execute or enqueue. The download is @Streaming, so the backup body is read incrementally instead
 * of being buffered in memory.
 */
package com.norroria.flynetwork;

import com.norroria.flynetwork.model.backup.BackupRestoreResponse;
import com.norroria.flynetwork.model.backup.CheckBackupResponse;
import okhttp3.MultipartBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Streaming;

public interface BackupApiCalls {

    @GET(EndPoints.BACKUP_CHECK)
    Response<CheckBackupResponse> checkBackupAvailable();

    @Multipart
    @POST(EndPoints.BACKUP_UPLOAD)
    Call<Response<BackupRestoreResponse>> uploadBackedUpData(@Part MultipartBody.Part filePart);

    @Streaming
    @GET(EndPoints.BACKUP_DOWNLOAD)
    Call<ResponseBody> downloadBackedUpData();

}
