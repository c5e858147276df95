/*
 * Schedules media uploads and downloads for chat messages and keeps each stage's results in the
 * message database. startUploadMedia and downloadMedia post delayed tasks on handlers bound to the
 * main looper. Each task builds a MediaOperation wired to the shared mediaCompletionListener,
 * starts it and registers it in mediaOperationsMap under the message id. The listener writes each
 * reported stage into the message's MediaDetail and saves it, but only while that id is registered
 * and the message still exists. Completion or a download cancel unregisters the id and hands off
 * to FlyMessenger; cancelMediaOperation drops pending tasks before pausing or cancelling.
 */
package com.norroria.media;

import kotlin.text.StringsKt;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.norroria.FlyExtensions;
import com.norroria.api.ChatEventsManager;
import com.norroria.api.ChatManager;
import com.norroria.api.FlyMessenger;
import com.norroria.flycommons.LogMessage;
import com.norroria.flycommons.Prefs;
import com.norroria.flydatabase.FlyDatabaseManager;
import com.norroria.flydatabase.controllers.MessageDatabaseManager;
import com.norroria.flydatabase.model.MediaDetail;
import com.norroria.flydatabase.model.Message;
import com.norroria.flydatabase.model.MessageDetail;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public final class MediaUploadDownloadManager {
    private static final String TAG = "MediaUploadDownloadManager";
    /**
     * Only instance, since the constructor is private. Most state is static, so every caller
     * shares the same handlers, pending tasks and operation map.
     */
    public static final MediaUploadDownloadManager INSTANCE = new MediaUploadDownloadManager();
    /**
     * Latest task posted by downloadMedia. Each call overwrites it; cancelMediaOperation removes
     * pending tasks from downloadHandler by message id.
     */
    private static Runnable downloadMediaRunnable = null;
    /**
     * Latest task posted by the first branch of startUploadMedia. The RetryUploadMediaTask posted
     * by the other branch is never stored here, so cancelMediaOperation does not remove it.
     */
    private static Runnable uploadMediaRunnable = null;
    /**
     * Both handlers use the main looper, so every posted task runs on the main thread. Keeping two
     * handlers means removeCallbacks on one leaves the other's queued tasks alone.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static final Handler downloadHandler = new Handler(Looper.getMainLooper());

    /**
     * Maps a message id to its in-flight MediaOperation. uploadMedia and DownloadMediaTask add
     * entries; onMediaOperationCompleted and onMediaDownloadCancel remove them. The field starts
     * null and is created by getMediaOperationsMap, while the listener reads it directly.
     */
    private static Map<String, MediaOperation> mediaOperationsMap = null;


    private MediaUploadDownloadManager() {

    }

    public final Handler getDownloadHandler() {
        return downloadHandler;
    }

    public final Handler getHandler() {
        return mainHandler;
    }

    public final Runnable getDownloadMediaRunnable() {
        return downloadMediaRunnable;
    }

    /**
     * Only replaces the remembered task; nothing is posted. A task posted earlier stays queued.
     */
    public final void setDownloadMediaRunnable(Runnable downloadMediaRunnable) {
        MediaUploadDownloadManager.downloadMediaRunnable = downloadMediaRunnable;
    }

    public final Runnable getUploadMediaRunnable() {
        return uploadMediaRunnable;
    }

    public final void setUploadMediaRunnable(Runnable uploadMediaRunnable) {
        MediaUploadDownloadManager.uploadMediaRunnable = uploadMediaRunnable;
    }

    /**
     * With no operation registered, the upload task is remembered and runs after 1500 ms;
     * otherwise a RetryUploadMediaTask runs after 1000 ms. Both end in uploadMedia, which does not
     * check the map again.
     */
    public final void startUploadMedia(Context context, Message message) {
        LogMessage.d(TAG, "#chat#group#media startUploadMedia mid: " + message.getMid());
        if (getMediaOperationsMap().isEmpty()) {
            uploadMediaRunnable = new UploadMediaTask(context, message);
            mainHandler.postAtTime(uploadMediaRunnable, taskToken(message.getMid()), SystemClock.uptimeMillis() + 1500L);
        } else {
            mainHandler.postDelayed(new RetryUploadMediaTask(context, message), 1000L);
        }
    }

    /**
     * Schedules the download 1500 ms later whatever else is running. The task creates and
     * registers the MediaOperation only when it runs.
     */
    public final void downloadMedia(Context context, Message message) {
        downloadMediaRunnable = new DownloadMediaTask(message, context);
        downloadHandler.postAtTime(downloadMediaRunnable, taskToken(message.getMid()), SystemClock.uptimeMillis() + 1500L);
    }


    /**
     * Shared callback sink for every MediaOperation. Each stage callback follows one pattern: act
     * only if the id is still in mediaOperationsMap and the message still exists in the database.
     * It then copies the reported value into the message's MediaDetail, persists it, and logs any
     * exception instead of rethrowing it.
     */
    static final MediaCompletionListener mediaCompletionListener = new MediaCompletionListener() {

        @Override
        public void onMediaUploadProgressChanged(Message message, int progress) {
            try {
                // The map check drops progress from operations already completed or cancelled,
                // because those remove their entry before anything else.
                if (MediaUploadDownloadManager.mediaOperationsMap.containsKey(message.getMid())) {
                    MessageDatabaseManager messageDatabaseManager = FlyDatabaseManager.MESSAGE;
                    if (messageDatabaseManager.isMessageExist(message.getMid())) {
                        MessageDetail messageDetail = message.getMsgBody();
                        MediaDetail mediaDetail = messageDetail.getMedia();
                        mediaDetail.setProgressStatus(progress);
                        mediaDetail.setMediaUploadStatus(1);
                        // Progress is saved with MESSAGE_DETAIL.updateMediaDetails, not with the
                        // updateMessage call used by most stage callbacks below.
                        FlyDatabaseManager.MESSAGE_DETAIL.updateMediaDetails(mediaDetail);
                        // The listener is checked here and fetched again inside
                        // UploadProgressNotifier when it runs on the UI thread.
                        if (ChatEventsManager.getMessageEventListener() != null) {
                            FlyExtensions.runOnUiThread(new UploadProgressNotifier(message, progress));
                        }
                    }
                }
            } catch (Exception e) {
                LogMessage.e(TAG, e);
            }
        }

        @Override
        public void onMediaOperationCompleted(Message message, MessageDetail messageDetail, int status) {
            LogMessage.d(" #FileUploadTask ", "onMediaOperationCompleted interface called");
            // Removing the entry first turns every later callback for this id into a no-op. This
            // callback has no try block, so an exception from FlyMessenger reaches the caller.
            INSTANCE.getMediaOperationsMap().remove(message.getMid());
            FlyMessenger.handleMediaOperationCompletion(message, messageDetail, status);
        }

        // Stores the overall progress total on the in-memory message and saves the whole message;
        // onMediaGetUploadTotalProgressValue later reads it back from the database.
        @Override
        public void onTotalProgressValueUpdate(Message message, int totalUploadProgressValue) {
            try {
                LogMessage.d(" #FileUploadTask ", "Total Upload progress value..." + totalUploadProgressValue);
                if (MediaUploadDownloadManager.mediaOperationsMap.containsKey(message.getMid())) {
                    MessageDatabaseManager messageDatabaseManager = FlyDatabaseManager.MESSAGE;
                    if (messageDatabaseManager.isMessageExist(message.getMid())) {
                        MessageDetail messageDetail = message.getMsgBody();
                        MediaDetail mediaDetail = messageDetail.getMedia();
                        mediaDetail.setUploadProcessTotalProgressValue(totalUploadProgressValue);
                        messageDatabaseManager.updateMessage(message);
                    }
                }
            } catch (Exception e) {
                LogMessage.e(TAG, e);
            }

        }

        // A plain existence check that does not consult mediaOperationsMap, so it answers even for
        // unregistered operations.
        @Override
        public boolean onMediaMessageAvailableOrNot(Message message) {
            MessageDatabaseManager messageDatabaseManager = FlyDatabaseManager.MESSAGE;
            return messageDatabaseManager.isMessageExist(message.getMid());
        }

        // Reads the stored total rather than the in-memory one, and returns 0 when the message is
        // no longer in the database.
        @Override
        public int onMediaGetUploadTotalProgressValue(Message message) {
            MessageDatabaseManager messageDatabaseManager = FlyDatabaseManager.MESSAGE;
            Message msg = messageDatabaseManager.getMessage(message.getMid());
            return msg != null ? msg.getMsgBody().getMedia().getUploadProcessTotalProgressValue() : 0;
        }

        // Records the encrypted file path and raises the overall total to account for the
        // encryption step.
        @Override
        public void onMediaEncrypted(Message message, String encryptFilePath) {
            try {
                if (MediaUploadDownloadManager.mediaOperationsMap.containsKey(message.getMid())) {
                    MessageDatabaseManager messageDatabaseManager = FlyDatabaseManager.MESSAGE;
                    if (messageDatabaseManager.isMessageExist(message.getMid())) {
                        MessageDetail messageDetail = message.getMsgBody();
                        MediaDetail mediaDetail = messageDetail.getMedia();
                        mediaDetail.setUploadFileEncryptedPath(encryptFilePath);
                        MessageDetail messageDetail1 = message.getMsgBody();
                        MediaDetail mediaDetail1 = messageDetail1.getMedia();
                        int totalProgressValue = mediaDetail1.getUploadProcessTotalProgressValue();
                        MessageDetail messageDetail2 = message.getMsgBody();
                        MediaDetail mediaDetail2 = messageDetail2.getMedia();
                        int totalProgress = mediaDetail2.getUploadProcessTotalProgressValue();
                        // Adds the encryption step to a started progress below 50, otherwise sets 50
                        int totalCalculatedProgressValue = (totalProgress > 0 && mediaDetail2.getUploadProcessTotalProgressValue() < 50)
                                ? mediaDetail2.getUploadProcessTotalProgressValue() + 30
                                : 50;
                        // Worked values: a total of 30, as left by onMediaCompressed with
                        // encryption on, becomes 60. A total of 0, or of 50 or more, becomes 50.
                        mediaDetail2.setUploadProcessTotalProgressValue(totalCalculatedProgressValue);
                        messageDatabaseManager.updateMessage(message);
                    }
                }
            } catch (Exception e) {
                LogMessage.e(TAG, e);
            }
        }

        // Stores encryptedKey through setFileKey on the MediaDetail and saves the whole message.
        @Override
        public void onMediaFileEncryptedKey(Message message, String encryptedKey) {
            try {
                LogMessage.d(" #FileUploadTask ", "MediaUploadDownloadManager interface called");


                if (MediaUploadDownloadManager.mediaOperationsMap.containsKey(message.getMid())) {
                    MessageDatabaseManager messageDatabaseManager = FlyDatabaseManager.MESSAGE;
                    if (messageDatabaseManager.isMessageExist(message.getMid())) {

                        MessageDetail messageDetail = message.getMsgBody();
                        MediaDetail mediaDetail = messageDetail.getMedia();
                        mediaDetail.setFileKey(encryptedKey);
                        messageDatabaseManager.updateMessage(message);
                        LogMessage.d(" #FileUploadTask ", "DB Updated Data--------" + "Encrypt File Key..");
                    }
                }

            } catch (Exception e) {
                LogMessage.e(TAG, e);
            }

        }

        // Sets media upload status 1 and saves it, then passes the updated detail to
        // FlyMessenger.updateAndNotifyMediaStatus.
        @Override
        public void onMediaBeginUpload(Message message) {
            try {
                if (MediaUploadDownloadManager.mediaOperationsMap.containsKey(message.getMid())) {
                    MessageDatabaseManager messageDatabaseManager = FlyDatabaseManager.MESSAGE;
                    if (messageDatabaseManager.isMessageExist(message.getMid())) {
                        MessageDetail messageDetail = message.getMsgBody();
                        MediaDetail mediaDetail = messageDetail.getMedia();
                        mediaDetail.setMediaUploadStatus(1);
                        FlyDatabaseManager.MESSAGE_DETAIL.updateMediaDetails(mediaDetail);
                        messageDetail.setMedia(mediaDetail);
                        FlyMessenger.INSTANCE.updateAndNotifyMediaStatus(message, messageDetail);
                    }
                }
            } catch (Exception e) {
                LogMessage.e(TAG, e);
            }
        }

        // Stores filePath as the file URL together with the raw uploadRequestResponse, then saves
        // the message.
        @Override
        public void onMediaFileUploadingToken(Message message, String filePath, String uploadRequestResponse) {
            try {
                if (MediaUploadDownloadManager.mediaOperationsMap.containsKey(message.getMid())) {
                    MessageDatabaseManager messageDatabaseManager = FlyDatabaseManager.MESSAGE;
                    if (messageDatabaseManager.isMessageExist(message.getMid())) {
                        MessageDetail messageDetail = message.getMsgBody();
                        MediaDetail mediaDetail = messageDetail.getMedia();
                        mediaDetail.setFileUrl(filePath);
                        mediaDetail.setUploadRequestResponse(uploadRequestResponse);
                        messageDatabaseManager.updateMessage(message);
                    }
                }
            } catch (Exception e) {
                LogMessage.e(TAG, e);
            }

        }


        // Saves the message as it stands. The callback carries no new values, so whatever the
        // operation already changed on this message object is what gets persisted.
        @Override
        public void copyMediaFileCompleted(Message message) {

            try {
                if (MediaUploadDownloadManager.mediaOperationsMap.containsKey(message.getMid())) {
                    MessageDatabaseManager messageDatabaseManager = FlyDatabaseManager.MESSAGE;
                    if (messageDatabaseManager.isMessageExist(message.getMid())) {
                        messageDatabaseManager.updateMessage(message);
                    }
                }


            } catch (Exception e) {
                LogMessage.e(TAG, e);
            }

        }

        // Switches the message from the original file to the compressed one and resets the overall
        // progress total.
        @Override
        public void onMediaCompressed(Message message, String compressedPath, String originalPath) {
            try {
                if (MediaUploadDownloadManager.mediaOperationsMap.containsKey(message.getMid())) {
                    MessageDatabaseManager messageDatabaseManager = FlyDatabaseManager.MESSAGE;
                    if (messageDatabaseManager.isMessageExist(message.getMid())) {
                        // The original file is deleted first. If deletion fails, nothing is
                        // updated or saved, so the local path still points at the original.
                        File file = new File(originalPath);
                        boolean deleted = file.delete();
                        if (deleted) {
                            message.getMsgBody().getMedia().setLocalPath(compressedPath);
                            // The total becomes 50 after compression, or 30 when the
                            // media_encryption preference is true. This leaves room for
                            // onMediaEncrypted to raise 30 to 60.
                            int totalCalculatedProgressValue = 50;
                            if (Prefs.getBoolean("media_encryption")) {
                                totalCalculatedProgressValue = 30;
                            }
                            message.getMsgBody().getMedia().setUploadProcessTotalProgressValue(totalCalculatedProgressValue);
                            messageDatabaseManager.updateMessage(message);
                        }
                    }
                }

            } catch (Exception e) {
                LogMessage.e(TAG, e);
                LogMessage.d(" #FileUploadTask ", "onMediaCompressed save Exception : " + e);
            }
        }

        // Stores encryptStatedValue on the MediaDetail as an opaque string and saves the message.
        @Override
        public void onMediaUploadEncryptState(Message message, String encryptStatedValue) {
            try {

                if (MediaUploadDownloadManager.mediaOperationsMap.containsKey(message.getMid())) {
                    MessageDatabaseManager messageDatabaseManager = FlyDatabaseManager.MESSAGE;
                    if (messageDatabaseManager.isMessageExist(message.getMid())) {

                        MessageDetail messageDetail = message.getMsgBody();
                        MediaDetail mediaDetail = messageDetail.getMedia();
                        mediaDetail.setFileuploadEncryptState(encryptStatedValue);
                        messageDatabaseManager.updateMessage(message);
                        LogMessage.d(" #FileUploadTask ", "Encrypted Stated updated to DB...");
                    }
                }

            } catch (Exception e) {
                LogMessage.e(TAG, e);
                LogMessage.e(" #FileUploadTask ", "Exception Encrypted Stated updated to DB..." + e);
            }
        }

        // Unboxes and forwards to the primitive overload. A null Long throws NullPointerException
        // here, outside any try block.
        @Override
        public void onMediaDownloadProgressChanged(Message message, Long downloadedBytes, Long totalBytes) {
            onMediaDownloadProgressChanged(message, downloadedBytes.longValue(), totalBytes.longValue());
        }

        // Turns byte counts into a whole percentage, stores it with download status 3 and notifies
        // the UI listener if one is set.
        public void onMediaDownloadProgressChanged(Message message, long downloadedBytes, long totalBytes) {
            try {
                LogMessage.d(" #FileDownloadTask ", "Download Progress Update initiate..." + downloadedBytes + "---task available " + MediaUploadDownloadManager.mediaOperationsMap.containsKey(message.getMid()));
                if (MediaUploadDownloadManager.mediaOperationsMap.containsKey(message.getMid())) {

                    MessageDatabaseManager messageDatabaseManager = FlyDatabaseManager.MESSAGE;
                    if (messageDatabaseManager.isMessageExist(message.getMid())) {
                        try {

                            if (MediaUploadDownloadManager.mediaOperationsMap.containsKey(message.getMid())) {
                                // Multiplying before dividing keeps the fraction: 512 of 2048
                                // bytes gives 51200 / 2048 = 25, whereas 512 / 2048 first would
                                // give 0. A totalBytes of 0 throws ArithmeticException, caught
                                // below, so nothing is stored.
                                int percentage = (int) ((100 * downloadedBytes) / totalBytes);
                                LogMessage.d(" #FileDownloadTask ", "Percentage " + percentage + "  fileSize " + totalBytes);
                                MessageDetail messageDetail = message.getMsgBody();
                                MediaDetail mediaDetail = messageDetail.getMedia();
                                mediaDetail.setProgressStatus(percentage);
                                mediaDetail.setMediaDownloadStatus(3);

                                FlyDatabaseManager.MESSAGE_DETAIL.updateMediaDetails(mediaDetail);
                                if (ChatEventsManager.getMessageEventListener() != null) {
                                    FlyExtensions.runOnUiThread(new DownloadProgressNotifier(message, percentage));
                                }
                            }
                        } catch (Exception e) {
                            LogMessage.e(TAG, e);
                        }
                    }
                }
            } catch (Exception exception) {
                // Only the byte count is logged here, not the exception itself.
                LogMessage.e(" #FileDownloadTask ", "Chunk Updated to DB Error..." + downloadedBytes);
            }
        }

        // Sets download status 3 before the first progress arrives and passes the detail to
        // FlyMessenger.updateAndNotifyMediaStatus.
        @Override
        public void onMediaBeginDownload(Message message) {
            try {
                if (MediaUploadDownloadManager.mediaOperationsMap.containsKey(message.getMid())) {
                    MessageDatabaseManager messageDatabaseManager = FlyDatabaseManager.MESSAGE;
                    if (messageDatabaseManager.isMessageExist(message.getMid())) {
                        MessageDetail messageDetail = message.getMsgBody();
                        MediaDetail mediaDetail = messageDetail.getMedia();
                        mediaDetail.setMediaDownloadStatus(3);
                        FlyDatabaseManager.MESSAGE_DETAIL.updateMediaDetails(mediaDetail);
                        messageDetail.setMedia(mediaDetail);
                        FlyMessenger.INSTANCE.updateAndNotifyMediaStatus(message, messageDetail);
                    }
                }
            } catch (Exception e) {
                LogMessage.e(TAG, e);
            }
        }

        // Stores decryptStatedValue as the download decrypt state and saves the message.
        @Override
        public void onMediaDownloadDecryptState(Message message, String decryptStatedValue) {
            try {

                if (MediaUploadDownloadManager.mediaOperationsMap.containsKey(message.getMid())) {
                    MessageDatabaseManager messageDatabaseManager = FlyDatabaseManager.MESSAGE;
                    if (messageDatabaseManager.isMessageExist(message.getMid())) {
                        MessageDetail messageDetail = message.getMsgBody();
                        MediaDetail mediaDetail = messageDetail.getMedia();
                        mediaDetail.setFiledownloadDecryptState(decryptStatedValue);
                        messageDatabaseManager.updateMessage(message);

                        LogMessage.d(" #FileDownloadTask ", "Decrypted Stated updated to DB...");
                    }
                }

            } catch (Exception e) {
                LogMessage.e(TAG, e);
                LogMessage.e(" #FileDownloadTask ", "Exception Decrypted Stated updated to DB Exception..." + e);
            }
        }


        // Saves the raw S3 upload request response on the media detail.
        @Override
        public void onMediaS3UploadRequestResponse(Message message, String awsS3UploadRequestResponse) {
            try {

                if (MediaUploadDownloadManager.mediaOperationsMap.containsKey(message.getMid())) {
                    MessageDatabaseManager messageDatabaseManager = FlyDatabaseManager.MESSAGE;
                    if (messageDatabaseManager.isMessageExist(message.getMid())) {
                        MessageDetail messageDetail = message.getMsgBody();
                        MediaDetail mediaDetail = messageDetail.getMedia();
                        mediaDetail.setAwsUploadedFileRequestResponse(awsS3UploadRequestResponse);

                        messageDatabaseManager.updateMessage(message);

                        LogMessage.d(" #FileDownloadTask ", "S3 Uploaded Response updated to DB....");
                    }
                }

            } catch (Exception e) {
                LogMessage.e(TAG, e);
                LogMessage.e(" #FileDownloadTask ", "S3 Uploaded Response updated to DB Exception.." + e);
            }
        }

        // Saves the raw download URL response on the media detail.
        @Override
        public void onMediaDownloadUrlResponse(Message message, String urlResponse) {
            try {

                if (MediaUploadDownloadManager.mediaOperationsMap.containsKey(message.getMid())) {
                    MessageDatabaseManager messageDatabaseManager = FlyDatabaseManager.MESSAGE;
                    if (messageDatabaseManager.isMessageExist(message.getMid())) {

                        MessageDetail messageDetail = message.getMsgBody();
                        MediaDetail mediaDetail = messageDetail.getMedia();
                        mediaDetail.setDownloadUrlRequestResponse(urlResponse);
                        messageDatabaseManager.updateMessage(message);

                        LogMessage.d(" #FileDownloadTask ", "download url updated to DB...");
                    }
                }

            } catch (Exception e) {
                LogMessage.e(TAG, e);
                LogMessage.e(" #FileDownloadTask ", "download url updated to DB Exception.." + e);
            }
        }

        // Mirrors onMediaOperationCompleted: it unregisters the id first, then hands the status to
        // FlyMessenger.handleMediaOperationCompletion.
        @Override
        public void onMediaDownloadCancel(Message message, MessageDetail messageDetail, int status) {
            LogMessage.d(" #FileDownloadTask ", "onMediaDownloadCancel interface called");
            INSTANCE.getMediaOperationsMap().remove(message.getMid());
            FlyMessenger.handleMediaOperationCompletion(message, messageDetail, status);
        }

        // Unboxing forwarder; a null Long throws before the primitive overload's try block is
        // reached.
        @Override
        public void onMediaUploadDataTransfered(Message message, Long uploadDataTransferred, int s3MultipartUploadedPartCount) {
            onMediaUploadDataTransfered(message, uploadDataTransferred.longValue(), s3MultipartUploadedPartCount);
        }

        // Records the transferred byte count and the number of S3 multipart parts uploaded on the
        // same MediaDetail, then saves both in one updateMessage.
        public void onMediaUploadDataTransfered(Message message, long uploadDataTransferred, int s3MultipartUploadedPartCount) {
            try {
                LogMessage.d(" #FileUploadTask ", "MediaUploadDownloadManager interface called");


                if (MediaUploadDownloadManager.mediaOperationsMap.containsKey(message.getMid())) {
                    MessageDatabaseManager messageDatabaseManager = FlyDatabaseManager.MESSAGE;
                    if (messageDatabaseManager.isMessageExist(message.getMid())) {

                        MessageDetail messageDetail = message.getMsgBody();
                        MediaDetail mediaDetail = messageDetail.getMedia();
                        mediaDetail.setUploadedDataTransferred(uploadDataTransferred);
                        MessageDetail messageDetail1 = message.getMsgBody();
                        MediaDetail mediaDetail1 = messageDetail1.getMedia();
                        mediaDetail1.setUploadedFilePart(s3MultipartUploadedPartCount);
                        messageDatabaseManager.updateMessage(message);
                        LogMessage.d(" #FileUploadTask ", "DB Updated Data--------" + uploadDataTransferred + "  uploaded part count  " + s3MultipartUploadedPartCount);
                    }
                }

            } catch (Exception e) {
                LogMessage.e(TAG, e);
            }
        }


        // Unboxing forwarder for the download transfer counter; a null Long throws before any try
        // block.
        @Override
        public void onMediaDownloadDataTransfered(Message message, Long decryptDataTransferred) {
            onMediaDownloadDataTransfered(message, decryptDataTransferred.longValue());
        }

        // Stores decryptDataTransferred as the downloaded byte count and saves the message.
        public void onMediaDownloadDataTransfered(Message message, long decryptDataTransferred) {
            try {
                LogMessage.d(" #FileDownloadTask ", "Media Downloaded Data transfered to DB");
                if (MediaUploadDownloadManager.mediaOperationsMap.containsKey(message.getMid())) {
                    MessageDatabaseManager messageDatabaseManager = FlyDatabaseManager.MESSAGE;
                    if (messageDatabaseManager.isMessageExist(message.getMid())) {
                        MessageDetail messageDetail = message.getMsgBody();
                        MediaDetail mediaDetail = messageDetail.getMedia();
                        mediaDetail.setDownloadedDataTransferred(decryptDataTransferred);
                        messageDatabaseManager.updateMessage(message);
                        LogMessage.d(" #FileDownloadTask ", "DB Updated Data--------" + decryptDataTransferred);
                    }
                }


            } catch (Exception e) {
                LogMessage.e(TAG, e);
            }
        }

    };

    /**
     * Reports an ended operation to FlyMessenger from stored data alone, with the status chosen by
     * getFailureStatus.
     */
    private void cancelUploadDownloadProgress(String mid) {
        LogMessage.d(TAG, "#chat#group#media cancelUploadDownloadProgress mid: " + mid);
        try {
            MessageDatabaseManager messageDatabaseManager = FlyDatabaseManager.MESSAGE;
            // The status is computed before the null checks. If the message is gone the status is
            // 5, but requireNonNull then throws, the exception is only logged, and nothing is
            // reported.
            int failureStatus = getFailureStatus(messageDatabaseManager.getMessage(mid));
            Message message = Objects.requireNonNull(messageDatabaseManager.getMessage(mid));
            MessageDetail messageDetail = Objects.requireNonNull(FlyDatabaseManager.MESSAGE_DETAIL.getMessageDetail(mid));
            FlyMessenger.handleMediaOperationCompletion(message, messageDetail, failureStatus);

        } catch (Exception e) {
            LogMessage.e(TAG, e.toString());
        }
    }

    // Status reported for a cancelled operation: 0 for a sent media whose upload status is not 2, otherwise 5
    private int getFailureStatus(Message message) {
        // Received messages and a null message never touch MESSAGE_DETAIL and keep this value.
        int status = 5;
        if (message != null && message.getIsSender()) {

            MessageDetail messageDetail = FlyDatabaseManager.MESSAGE_DETAIL.getMessageDetail(message.getMid());
            MediaDetail mediaDetail = messageDetail.getMedia();
            status = mediaDetail.getMediaUploadStatus() == 2 ? 5 : 0;
        }
        return status;
    }

    /**
     * Cancels a live operation with cancelUpload(false). With none registered, it reports the
     * failure status straight from the database instead.
     */
    private void cancelMediaUpload(String mid) {
        LogMessage.d(TAG, "#chat#group#media cancelMediaUpload mid: " + mid);
        MediaOperation mediaOperation = getMediaOperationsMap().get(mid);
        if (mediaOperation != null) {
            mediaOperation.cancelUpload(false);
        } else {
            cancelUploadDownloadProgress(mid);
        }
    }

    /**
     * Pauses with cancelUpload(true). If the helper still reports uploading afterwards, the
     * failure status is also reported from stored data. With no registered operation, nothing
     * happens.
     */
    private void pauseMediaUpload(String mid) {
        LogMessage.d(TAG, "#chat#group#media pauseMediaUpload mid: " + mid);
        MediaOperation mediaOperation = getMediaOperationsMap().get(mid);
        if (mediaOperation != null) {
            mediaOperation.cancelUpload(true);
        }
        if (mediaOperation != null && mediaOperation.getMediaUploadHelper().isUploading()) {
            cancelUploadDownloadProgress(mid);
        }
    }

    /**
     * Builds a MediaOperation for the message, starts the upload call that matches its type and
     * registers it. In the shown code it is reached only through the two upload tasks.
     */
    final void uploadMedia(Context context, Message message) {
        LogMessage.d(TAG, "#chat#group#media uploadMedia mid: " + message.getMid());
        // Attaches ChatManager's current DAO session to the message before any operation code sees
        // it.
        message.setDaoSession(ChatManager.getDaoSession());
        MessageDetail messageDetail = message.getMsgBody();
        MediaOperation mediaOperation = new MediaOperation(context, message, mediaCompletionListener);
        // The three type tests run in order, and any type matching none of them goes to
        // uploadFile.
        if (StringsKt.equals(messageDetail.getMessageType(), "image", true)) {
            mediaOperation.uploadImage(messageDetail);
        } else if (StringsKt.equals(messageDetail.getMessageType(), "video", true)) {
            mediaOperation.uploadVideo(message, messageDetail);
        } else if (StringsKt.equals(messageDetail.getMessageType(), "audio", true)) {
            mediaOperation.uploadAudio(messageDetail);
        } else {
            mediaOperation.uploadFile(messageDetail);
        }
        // Registration happens after the upload call returns, and listener callbacks act only once
        // this entry exists. A second upload of the same id replaces the earlier entry.
        getMediaOperationsMap().put(message.getMid(), mediaOperation);
    }

    /**
     * Lazily creates a synchronized HashMap on the first call and returns that same map afterwards.
     */
    public final Map<String, MediaOperation> getMediaOperationsMap() {
        if (mediaOperationsMap == null) {
            LogMessage.e(TAG, "init HashMap");
            mediaOperationsMap = Collections.synchronizedMap(new HashMap<>());
        }
        return mediaOperationsMap;
    }

    private static Object taskToken(String mid) {
        return mid == null ? null : mid.intern();
    }

    /**
     * Pending upload and download tasks queued for this mid are removed before acting, so they do
     * not start after the cancel. A network failure pauses the upload; anything else cancels it.
     */
    public final void cancelMediaOperation(String mid, boolean isNetworkFailure) {
        if (mid != null) {
            mainHandler.removeCallbacksAndMessages(taskToken(mid));
            downloadHandler.removeCallbacksAndMessages(taskToken(mid));
        }
        LogMessage.d(TAG, "#chat#group#media cancelMediaOperation mid: " + mid + " isNetworkFailure: " + isNetworkFailure);
        if (isNetworkFailure) {
            pauseMediaUpload(mid);
        } else {
            cancelMediaUpload(mid);
        }
    }
}
