/*
 * Downloads one message's media file through a bound MediaDownloadService and reports the outcome
 * to a MediaOperationsInterface. Construction starts binding. downloadMediaFile then either starts
 * the transfer or, if the service is not bound yet, sets a flag so that onServiceConnected retries
 * it. Before starting, it picks a local file name that does not clash with a file already in the
 * target folder. That name is also the task key for pause and cancel and for matching the result.
 * A local broadcast carrying that key delivers the saved path, after which the helper unregisters
 * its receiver and unbinds.
 */
package com.norroria.media;

import format.StringFormatHelper;

import helpers.ErrorLogger;
import helpers.StringConcatHelper;
import helpers.StringUtils;
import helpers.TagMessageLogger;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Keep;

import strings.ObjectToStringHelper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.norroria.api.ChatManager;
import com.norroria.api.utils.ConversationUtils;
import com.norroria.flycommons.LogMessage;
import com.norroria.flydatabase.FlyDatabaseManager;
import com.norroria.flydatabase.model.MediaDetail;
import com.norroria.flydatabase.model.Message;
import com.norroria.flydatabase.model.MessageDetail;
import com.norroria.utils.MediaUtils;
import com.norroria.utils.SettingsUtil;

import java.io.File;

@Keep
public class MediaDownloadHelper {
    private static final String TAG = MediaDownloadHelper.class.getSimpleName();

    /**
     * Set by downloadMediaFile and null until a download starts; it is the key passed to the
     * service for pause and cancel and the ID that the result broadcast must carry.
     */
    private String fileName;

    private MediaDownloadService mMediaDownloadService;
    /**
     * True when downloadMediaFile ran before binding completed; onServiceConnected reads it to
     * start the deferred download.
     */
    private boolean notBoundedWhileExecuting = false;
    /**
     * Whether mMediaDownloadService can be used; every service call in this class is guarded by
     * it.
     */
    private boolean mBound;

    private final Message message;
    private final MessageDetail messageDetail;
    private final MediaDetail mediaDetail;

    private final MediaOperationsInterface mediaOperationsInterface;
    private final SettingsUtil settingsUtil;

    /**
     * The service field is still null here, so binding always begins, and the service arrives
     * later through mMediaUploadServiceConnection. The message must have a body, since both detail
     * fields are read from it at once.
     */
    public MediaDownloadHelper(Message message, MediaOperationsInterface mediaActionListener) {
        this.message = message;
        this.messageDetail = message.getMsgBody();
        this.mediaDetail = message.getMsgBody().getMedia();
        this.mediaOperationsInterface = mediaActionListener;
        settingsUtil = new SettingsUtil();
        if (mMediaDownloadService == null) {
            Intent intent = new Intent(ChatManager.applicationContext, MediaDownloadService.class);
            ChatManager.applicationContext.bindService(intent, mMediaUploadServiceConnection, Context.BIND_AUTO_CREATE);
        }
    }


    /**
     * Appends -1, -2 and so on until checkIfFileIsPresentInDir finds no clash. For example, if
     * photo.jpg and photo-1.jpg exist, calls with counts 0, 1 and 2 return photo-2. The extension
     * is used only for the check and is not part of the result.
     */
    private String fileNameGenerator(String fileName, String fileExtension, int count) {
        TagMessageLogger.log("fileNameGenerator name is-->", fileName, " #FileDownloadTask ");
        String newFileName = count == 0 ? fileName : fileName + "-" + count;
        if (checkIfFileIsPresentInDir(newFileName, fileExtension))
            return fileNameGenerator(fileName, fileExtension, count + 1);
        return newFileName;
    }

    /**
     * Sender files go under Sent, and receiver files go under the media folder name plus the type
     * label. A dot prefix is added when saving to gallery is off, and the helpers join the pieces.
     */
    private String getMediaPathForSenderOrReceiver(boolean isSender, String type) {
        String mediaFolderPath = isSender ? "Sent" : MediaUtils.getMediaFolderName();
        String noMedia = new SettingsUtil().shouldSaveToGallery() ? "" : ".";
        return isSender ? StringUtils.concat(noMedia, mediaFolderPath)
                : StringFormatHelper.concat(noMedia, mediaFolderPath, " ", type);
    }

    /**
     * Does nothing while unbound. Pausing leaves stored progress untouched, while cancelling also
     * resets it through onCancelled; if the service call fails, the error is logged and progress
     * is not reset.
     */
    public void cancelDownload(boolean isToPauseDownload) {
        if (mBound) {
            if (isToPauseDownload) {
                mMediaDownloadService.pauseDownloadFiles(fileName);
            } else {
                try {
                    mMediaDownloadService.cancelTask(fileName);
                    onCancelled();
                } catch (Exception e) {
                    LogMessage.e(TAG, e.toString());
                }
            }
        }
    }


    /**
     * Builds the would-be path folder/name+extension and reports whether a file exists there. With
     * private storage off, it checks under the external media directory. With private storage on,
     * the first branch is skipped, so the file stays null and the else branch checks under the
     * external file directory instead. An exception, such as one from a null message type, leaves
     * the answer false.
     */
    public boolean checkIfFileIsPresentInDir(String name, String mediaFileExtension) {
        TagMessageLogger.log("checkIfFileIsPresentInDir file name-->", name, " #FileDownloadTask ");
        File file = null;
        String messageType = messageDetail.getMessageType();

        try {
            LogMessage.d(" #FileDownloadTask ", "checkIfFileIsPresentInDir ChatManager.isPrivateStorageEnable()-->" + ChatManager.isPrivateStorageEnable());
            if (!ChatManager.isPrivateStorageEnable()) {
                String fileNameGeneratedDirectoryPath = getFolderNameForDownload(messageType,
                        MediaUtils.INSTANCE.getfileDownloadExternalStorageMediaDirectory(mMediaDownloadService)
                                + File.separator + MediaUtils.getMediaFolderName()
                                + File.separator);

                String fileNameGenerated = fileNameGeneratedDirectoryPath + "/" + name + mediaFileExtension;
                file = new File(fileNameGenerated);
                LogMessage.d(" #FileDownloadTask ", "fileNameGenerated Path : " + file.getAbsolutePath());
            }
            if (file != null) {
                LogMessage.d(" #FileDownloadTask ", "checkIfFileIsPresentInDir file is exist-->" + file.exists());
                LogMessage.d(" #FileDownloadTask ", "fileNameGenerated Return Path: " + file.getAbsolutePath());
                return file.exists();
            } else {
                LogMessage.d(" #FileDownloadTask ", "checkIfFileIsPresentInDir file is null-->");
                String fileNameGeneratedDirectoryPath = getFolderNameForDownload(messageType,
                        MediaUtils.INSTANCE.getfileDownloadExternalStorageFileDirectory()
                                + File.separator + MediaUtils.getMediaFolderName()
                                + File.separator);
                String fileNameGenerated = fileNameGeneratedDirectoryPath + "/" + name + mediaFileExtension;
                file = new File(fileNameGenerated);
                LogMessage.d(" #FileDownloadTask ", "fileNameGenerated Path2: " + file.getAbsolutePath());
            }
        } catch (Exception exception) {
            ErrorLogger.log("File Output Path Exception ", exception, " #FileDownloadTask ");
        }
        return file != null && file.exists();
    }

    public void downloadMediaFile() {
        // A missing or empty file URL is reported as status 5 at once, and no service call is
        // made.
        if (mediaDetail == null || mediaDetail.getFileUrl() == null || mediaDetail.getFileUrl().isEmpty()) {
            mediaOperationsInterface.getMediaCompletionListener().onMediaOperationCompleted(mediaOperationsInterface.getMessage(), messageDetail, 5);
            Log.e(TAG, "downloadMediaFile: File Token is empty");
            return;
        }
        if (mBound) {
            // The receiver is registered before the download starts so that the result broadcast
            // cannot arrive unheard.
            LocalBroadcastManager.getInstance(ChatManager.applicationContext).registerReceiver(mMediaUploadResponseReceiver,
                    new IntentFilter("com.contusflysdk.broadcast.media_download_service"));
            String endPoint = MediaUploadHelper.UPLOAD_ENDPOINT;
            // appendPath encodes the file URL as a single path segment under the upload endpoint,
            // so the last segment of the result is that encoded value.
            String downloadUrl = Uri.parse(endPoint)
                    .buildUpon()
                    .appendPath(mediaDetail.getFileUrl())
                    .build().toString();
            // Cleared so that a later onServiceConnected does not start the same download again.
            notBoundedWhileExecuting = false;
            String fileName = getFileName(downloadUrl);
            Log.d(" #FileDownloadTask ", "media downloading: " + fileName);
            // The name must be stored before the service call, because the receiver compares the
            // broadcast ID against it.
            setFileName(fileName);
            mMediaDownloadService.setMediaOperationsInterface(mediaOperationsInterface);
            mMediaDownloadService.downloadMediaFile(message, fileName);
        } else {
            notBoundedWhileExecuting = true;
            Log.d(TAG, "Service not bounded, retry on bounded");
        }
    }

    public String getFileName() {
        return fileName;
    }

    /**
     * Returns the default directory plus Image, File, Video or Audio, a separator, and the sender
     * or receiver subfolder. Type matching ignores case, any other type yields an empty string,
     * and a null type throws.
     */
    public String getFolderNameForDownload(String messageType, String mediaDefaultDirectory) {
        String mediaType = messageType.toLowerCase();
        String folderNameForDownload = "";
        boolean isSender = mediaOperationsInterface.getMessage().getIsSender();
        switch (mediaType) {
            case "image": {
                folderNameForDownload = StringConcatHelper.builderOf(mediaDefaultDirectory, "Image").append(File.separator)
                        .append(getMediaPathForSenderOrReceiver(isSender, "Images")).toString();
                break;
            }
            case "file": {
                folderNameForDownload = StringConcatHelper.builderOf(mediaDefaultDirectory, "File").append(File.separator)
                        .append(getMediaPathForSenderOrReceiver(isSender, "Files")).toString();
                break;
            }
            case "video": {
                folderNameForDownload = StringConcatHelper.builderOf(mediaDefaultDirectory, "Video").append(File.separator)
                        .append(getMediaPathForSenderOrReceiver(isSender, "Videos")).toString();
                break;
            }
            case "audio": {
                folderNameForDownload = StringConcatHelper.builderOf(mediaDefaultDirectory, "Audio").append(File.separator)
                        .append(getMediaPathForSenderOrReceiver(isSender, "Audio")).toString();
                break;
            }
            default:
                LogMessage.d(" #FileDownloadTask ", "No message type match--");

        }
        // createDotNoMediaFile is called for sender folders and whenever private storage is on,
        // even when the type matched nothing.
        if (isSender || ChatManager.isPrivateStorageEnable())
            ConversationUtils.INSTANCE.createDotNoMediaFile(folderNameForDownload);
        return folderNameForDownload;
    }

    /**
     * Does nothing when the listener has no message. Otherwise it zeroes progress and bytes
     * transferred, sets the status fields, and saves the media details to the database.
     */
    public void onCancelled() {
        if (mediaOperationsInterface.getMessage() == null) {
            return;
        }
        messageDetail.getMedia().setProgressStatus(0L);
        messageDetail.getMedia().setDataTransferred(0L);

        setSenderUploadDownloadStatus(message, messageDetail);

        FlyDatabaseManager.MESSAGE_DETAIL.updateMediaDetails(messageDetail.getMedia());
    }

    /**
     * An empty or null path is reported as status 5. Otherwise the path is stored on the media
     * detail before status 4 is reported, a media scan broadcast asks the system to index the
     * file, and the listener's download task is cleared.
     */
    public void onPostExecute(String filePath) {
        Log.e(TAG, "onPostExecute: " + filePath);
        if (TextUtils.isEmpty(filePath)) {
            mediaOperationsInterface.getMediaCompletionListener().onMediaOperationCompleted(
                    mediaOperationsInterface.getMessage(), messageDetail, 5);
        } else {
            mediaDetail.setLocalPath(filePath);
            mediaOperationsInterface.getMediaCompletionListener().onMediaOperationCompleted(
                    mediaOperationsInterface.getMessage(), messageDetail, 4);
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri uri = Uri.fromFile(new File(filePath));
            intent.setData(uri);
            ChatManager.applicationContext.sendBroadcast(intent);
            mediaOperationsInterface.clearDownloadTask();
        }
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /**
     * For senders the upload status is reset to 0 unless it is 2; for receivers, and when message
     * is null, the download status becomes 5.
     */
    private void setSenderUploadDownloadStatus(Message message, MessageDetail messageDetail) {
        if (message != null && message.getIsSender()) {
            if (messageDetail.getMedia().getMediaUploadStatus() != 2)
                messageDetail.getMedia().setMediaUploadStatus(0);
        } else {
            messageDetail.getMedia().setMediaDownloadStatus(5);
        }
    }

    /**
     * Prefers the media's stored name, reduced to its last path segment. Without one, it takes the
     * text after the last slash of the URL, prefixed with a dot when saving to gallery is off.
     * With one, it splits at the last dot, cuts the base to 50 characters and makes it unique. For
     * example, report.final.pdf gives base report.final and extension .pdf, and becomes
     * report.final-1.pdf if report.final.pdf is already present.
     */
    public String getFileName(String downloadUrl) {
        String fileOriginalName = messageDetail.getMedia().getFileName();
        if (fileOriginalName != null)
            fileOriginalName = lastPathSegment(fileOriginalName);
        LogMessage.e(" #FileDownloadTask ", "getFileName fileOriginalName-->" + fileOriginalName);
        if (fileOriginalName == null || fileOriginalName.isEmpty()) {
            String fileNameFromUrl = downloadUrl.substring(downloadUrl.lastIndexOf('/') + 1);
            return (settingsUtil.shouldSaveToGallery() ? "" : ".") + fileNameFromUrl;
        } else {
            // Names without an extension get an empty one
            int extensionIndex = fileOriginalName.lastIndexOf('.');
            if (extensionIndex < 0)
                extensionIndex = fileOriginalName.length();
            String mediaFileNameWithoutExtension = fileOriginalName.substring(0, extensionIndex);
            String mediaFileExtension = fileOriginalName.substring(extensionIndex);
            // Only the base is cut, so a 60-character base keeps its first 50 characters and the
            // extension stays whole.
            String generatedFileName = mediaFileNameWithoutExtension.length() >= 50 ? mediaFileNameWithoutExtension.substring(0, 50) : mediaFileNameWithoutExtension;
            return ObjectToStringHelper.appendToString(new StringBuilder(), fileNameGenerator(generatedFileName, mediaFileExtension, 0), mediaFileExtension);
        }
    }

    /**
     * Guarded by mBound so that a second call, or one after a disconnect, does not unbind again.
     */
    private void unbindDownloadService() {
        if (mBound) {
            ChatManager.applicationContext.unbindService(mMediaUploadServiceConnection);
            mBound = false;
            mMediaDownloadService = null;
        }
    }

    /**
     * Drops any directory part of the stored name; a bare . or .. becomes empty, so getFileName
     * falls back to the URL.
     */
    private static String lastPathSegment(String name) {
        String segment = new File(name).getName();
        return ".".equals(segment) || "..".equals(segment) ? "" : segment;
    }

    /**
     * On connection it stores the service, marks it bound, and resumes a download that was
     * requested before binding finished.
     */
    private final ServiceConnection mMediaUploadServiceConnection = new ServiceConnection() {

        @Override
        public final void onServiceConnected(ComponentName className, IBinder service) {
            MediaDownloadService.MediaDownloadBinder binder = (MediaDownloadService.MediaDownloadBinder) service;
            mMediaDownloadService = binder.getService();
            mBound = true;
            if (notBoundedWhileExecuting)
                downloadMediaFile();
        }

        @Override
        public final void onServiceDisconnected(ComponentName className) {
            // Clearing both fields makes cancelDownload a no-op, and a new downloadMediaFile call
            // is deferred until the service reconnects.
            mMediaDownloadService = null;
            mBound = false;
        }
    };

    /**
     * Every helper listens on the same action, so each acts only on broadcasts whose ID equals its
     * own file name.
     */
    private final BroadcastReceiver mMediaUploadResponseReceiver = new BroadcastReceiver() {

        @Override
        public final void onReceive(Context context, Intent intent) {

            if (intent == null) {
                return;
            }

            String action = intent.getAction();
            if (action.equals("com.contusflysdk.broadcast.media_download_service")) {
                Log.e(TAG, "onReceive: " + action);
                String id = intent.getStringExtra("com.contusflysdk.ID_media_download_service_data_extra");
                // A null ID, or a broadcast meant for another helper's file, is ignored, and the
                // receiver stays registered.
                if (id != null && id.equals(getFileName())) {
                    String response = intent.getStringExtra("com.contusflysdk.media_download__service_data_extra");
                    Log.d(TAG, "media upload response: " + id + " " + response);
                    // The response extra is the saved file path. After it is handled, the receiver
                    // is removed and the service is unbound, so each helper handles one result.
                    onPostExecute(response);
                    LocalBroadcastManager.getInstance(ChatManager.applicationContext).unregisterReceiver(mMediaUploadResponseReceiver);
                    unbindDownloadService();
                }
            }
        }
    };
}
