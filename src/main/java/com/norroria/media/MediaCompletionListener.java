/*
 * Declares the callbacks through which the upload or download of one media message reports each
 * stage, every one taking the message it concerns. MediaOperation relays each stage its upload
 * helper reports here, along with its own message.
 */
package com.norroria.media;

import com.norroria.flydatabase.model.Message;
import com.norroria.flydatabase.model.MessageDetail;

/**
 * Receives every stage of a message's media upload or download, so the stage can be stored with
 * the message.
 */
public interface MediaCompletionListener {

    void onMediaUploadProgressChanged(Message message, int progress);

    /**
     * MediaOperation passes status 0 when the upload answered with no file key, and 2 once the key
     * has been stored on the message's media.
     */
    void onMediaOperationCompleted(Message message, MessageDetail messageDetail, int status);

    void onTotalProgressValueUpdate(Message message, int totalUploadProgressValue);

    boolean onMediaMessageAvailableOrNot(Message message);

    int onMediaGetUploadTotalProgressValue(Message message);

    void onMediaEncrypted(Message message, String encryptFilePath);

    void onMediaFileEncryptedKey(Message message, String encryptedKey);

    void onMediaBeginUpload(Message message);

    void onMediaFileUploadingToken(Message message, String filePath, String uploadRequestResponse);

    void copyMediaFileCompleted(Message message);

    void onMediaCompressed(Message message, String compressedPath, String originalPath);

    void onMediaUploadEncryptState(Message message, String encryptStatedValue);

    void onMediaDownloadProgressChanged(Message message, Long downloadedBytes, Long totalBytes);

    void onMediaBeginDownload(Message message);

    void onMediaDownloadDecryptState(Message message, String decryptStatedValue);

    void onMediaS3UploadRequestResponse(Message message, String awsS3UploadRequestResponse);

    void onMediaDownloadUrlResponse(Message message, String urlResponse);

    void onMediaDownloadCancel(Message message, MessageDetail messageDetail, int status);

    /**
     * MediaOperation.upload reads the same byte count and part count back from the message's media
     * when an upload starts.
     */
    void onMediaUploadDataTransfered(Message message, Long uploadDataTransferred, int s3MultipartUploadedPartCount);

    void onMediaDownloadDataTransfered(Message message, Long decryptDataTransferred);
}
