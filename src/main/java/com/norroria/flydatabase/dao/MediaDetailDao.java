/*
 * Persists MediaDetail objects in the MEDIA_DETAIL table through greenDAO's AbstractDao, using the
 * text MID as primary key alongside 33 further columns of file, size, dimension, share and
 * transfer-state data. createTable writes the schema, bindValues copies an entity into a prepared
 * statement for insert or update, and readKey and readEntity rebuild the key or the whole object
 * from a cursor row. Every column appears in four places that must stay aligned: the Properties
 * ordinal, its position in createTable, its bind index (ordinal plus one) and its cursor offset
 * (ordinal). Nullable columns are String or boxed Long, while primitive fields map to NOT NULL
 * columns.
 */
package com.norroria.flydatabase.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import com.norroria.flydatabase.DaoSession;
import com.norroria.flydatabase.model.MediaDetail;
import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "MEDIA_DETAIL".
 */
public class MediaDetailDao extends AbstractDao<MediaDetail, String> {

    /**
     * Same name as the quoted identifier in createTable and dropTable; a rename has to change all
     * three.
     */
    public static final String TABLENAME = "MEDIA_DETAIL";

    /**
     * Properties of entity MediaDetail.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals run 0 to 33 without gaps, and each one equals the column's zero-based position
         * in readEntity.
         */
        public final static Property Mid = new Property(0, String.class, "mid", true, "MID");
        public final static Property Caption = new Property(1, String.class, "caption", false, "CAPTION");
        public final static Property FileName = new Property(2, String.class, "fileName", false, "FILE_NAME");
        public final static Property FileType = new Property(3, String.class, "fileType", false, "FILE_TYPE");
        public final static Property FileKey = new Property(4, String.class, "fileKey", false, "FILE_KEY");
        public final static Property FileUrl = new Property(5, String.class, "fileUrl", false, "FILE_URL");
        /**
         * Primitive long and int fields map to NOT NULL INTEGER columns, because a primitive
         * cannot hold null.
         */
        public final static Property FileSize = new Property(6, long.class, "fileSize", false, "FILE_SIZE");
        public final static Property Duration = new Property(7, long.class, "duration", false, "DURATION");
        public final static Property AudioType = new Property(8, String.class, "audioType", false, "AUDIO_TYPE");
        public final static Property LocalPath = new Property(9, String.class, "localPath", false, "LOCAL_PATH");
        public final static Property ThumbImage = new Property(10, String.class, "thumbImage", false, "THUMB_IMAGE");
        public final static Property Height = new Property(11, int.class, "height", false, "HEIGHT");
        public final static Property Width = new Property(12, int.class, "width", false, "WIDTH");
        public final static Property AndroidHeight = new Property(13, int.class, "androidHeight", false, "ANDROID_HEIGHT");
        public final static Property AndroidWidth = new Property(14, int.class, "androidWidth", false, "ANDROID_WIDTH");
        public final static Property WebHeight = new Property(15, int.class, "webHeight", false, "WEB_HEIGHT");
        public final static Property WebWidth = new Property(16, int.class, "webWidth", false, "WEB_WIDTH");
        /**
         * Booleans have no SQL type here; they are stored as INTEGER 1 or 0 and converted in
         * bindValues and readEntity.
         */
        public final static Property IsLargeFile = new Property(17, boolean.class, "isLargeFile", false, "IS_LARGE_FILE");
        public final static Property IsMultipleShare = new Property(18, boolean.class, "isMultipleShare", false, "IS_MULTIPLE_SHARE");
        /**
         * The column name USERS_JIDFOR_SHARE differs from the property name's word split; queries
         * must use the column string exactly as written.
         */
        public final static Property UsersJIDForShare = new Property(19, String.class, "usersJIDForShare", false, "USERS_JIDFOR_SHARE");
        public final static Property MediaDownloadStatus = new Property(20, int.class, "mediaDownloadStatus", false, "MEDIA_DOWNLOAD_STATUS");
        public final static Property MediaUploadStatus = new Property(21, int.class, "mediaUploadStatus", false, "MEDIA_UPLOAD_STATUS");
        public final static Property ProgressStatus = new Property(22, long.class, "progressStatus", false, "PROGRESS_STATUS");
        public final static Property DataTransferred = new Property(23, long.class, "dataTransferred", false, "DATA_TRANSFERRED");
        /**
         * These two boxed Long properties are the only nullable numeric columns, so they can tell
         * "no value" apart from 0.
         */
        public final static Property DownloadedDataTransferred = new Property(24, Long.class, "downloadedDataTransferred", false, "DOWNLOADED_DATA_TRANSFERRED");
        public final static Property UploadedDataTransferred = new Property(25, Long.class, "uploadedDataTransferred", false, "UPLOADED_DATA_TRANSFERRED");
        public final static Property UploadedFilePart = new Property(26, int.class, "uploadedFilePart", false, "UPLOADED_FILE_PART");
        public final static Property UploadProcessTotalProgressValue = new Property(27, int.class, "uploadProcessTotalProgressValue", false, "UPLOAD_PROCESS_TOTAL_PROGRESS_VALUE");
        public final static Property FiledownloadDecryptState = new Property(28, String.class, "filedownloadDecryptState", false, "FILEDOWNLOAD_DECRYPT_STATE");
        public final static Property FileuploadEncryptState = new Property(29, String.class, "fileuploadEncryptState", false, "FILEUPLOAD_ENCRYPT_STATE");
        public final static Property UploadRequestResponse = new Property(30, String.class, "uploadRequestResponse", false, "UPLOAD_REQUEST_RESPONSE");
        public final static Property DownloadUrlRequestResponse = new Property(31, String.class, "downloadUrlRequestResponse", false, "DOWNLOAD_URL_REQUEST_RESPONSE");
        public final static Property AwsUploadedFileRequestResponse = new Property(32, String.class, "awsUploadedFileRequestResponse", false, "AWS_UPLOADED_FILE_REQUEST_RESPONSE");
        public final static Property UploadFileEncryptedPath = new Property(33, String.class, "uploadFileEncryptedPath", false, "UPLOAD_FILE_ENCRYPTED_PATH");
    }

    /**
     * Builds a DAO without a session, so it can be used with only a DaoConfig.
     */
    public MediaDetailDao(DaoConfig config) {
        super(config);
    }

    /**
     * The session goes only to the base class; MediaDetail entities here are not handed a session.
     */
    public MediaDetailDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // Passing true makes the call safe to repeat on an existing schema; false makes a second
        // call fail.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Column order here fixes each column's cursor index; inserting a column mid-list would
        // shift every later offset in readEntity.
        db.execSQL("CREATE TABLE " + constraint + "\"MEDIA_DETAIL\" (" + //
                "\"MID\" TEXT PRIMARY KEY NOT NULL ," + // 0: mid
                "\"CAPTION\" TEXT ," + // 1: caption
                "\"FILE_NAME\" TEXT ," + // 2: fileName
                "\"FILE_TYPE\" TEXT ," + // 3: fileType
                "\"FILE_KEY\" TEXT ," + // 4: fileKey
                "\"FILE_URL\" TEXT ," + // 5: fileUrl
                "\"FILE_SIZE\" INTEGER NOT NULL ," + // 6: fileSize
                "\"DURATION\" INTEGER NOT NULL ," + // 7: duration
                "\"AUDIO_TYPE\" TEXT ," + // 8: audioType
                "\"LOCAL_PATH\" TEXT ," + // 9: localPath
                "\"THUMB_IMAGE\" TEXT ," + // 10: thumbImage
                "\"HEIGHT\" INTEGER NOT NULL ," + // 11: height
                "\"WIDTH\" INTEGER NOT NULL ," + // 12: width
                "\"ANDROID_HEIGHT\" INTEGER NOT NULL ," + // 13: androidHeight
                "\"ANDROID_WIDTH\" INTEGER NOT NULL ," + // 14: androidWidth
                "\"WEB_HEIGHT\" INTEGER NOT NULL ," + // 15: webHeight
                "\"WEB_WIDTH\" INTEGER NOT NULL ," + // 16: webWidth
                "\"IS_LARGE_FILE\" INTEGER NOT NULL ," + // 17: isLargeFile
                "\"IS_MULTIPLE_SHARE\" INTEGER NOT NULL ," + // 18: isMultipleShare
                "\"USERS_JIDFOR_SHARE\" TEXT ," + // 19: usersJIDForShare
                "\"MEDIA_DOWNLOAD_STATUS\" INTEGER NOT NULL ," + // 20: mediaDownloadStatus
                "\"MEDIA_UPLOAD_STATUS\" INTEGER NOT NULL ," + // 21: mediaUploadStatus
                "\"PROGRESS_STATUS\" INTEGER NOT NULL ," + // 22: progressStatus
                "\"DATA_TRANSFERRED\" INTEGER NOT NULL ," + // 23: dataTransferred
                "\"DOWNLOADED_DATA_TRANSFERRED\" INTEGER ," + // 24: downloadedDataTransferred
                "\"UPLOADED_DATA_TRANSFERRED\" INTEGER ," + // 25: uploadedDataTransferred
                "\"UPLOADED_FILE_PART\" INTEGER NOT NULL ," + // 26: uploadedFilePart
                "\"UPLOAD_PROCESS_TOTAL_PROGRESS_VALUE\" INTEGER NOT NULL ," + // 27: uploadProcessTotalProgressValue
                "\"FILEDOWNLOAD_DECRYPT_STATE\" TEXT ," + // 28: filedownloadDecryptState
                "\"FILEUPLOAD_ENCRYPT_STATE\" TEXT ," + // 29: fileuploadEncryptState
                "\"UPLOAD_REQUEST_RESPONSE\" TEXT ," + // 30: uploadRequestResponse
                "\"DOWNLOAD_URL_REQUEST_RESPONSE\" TEXT ," + // 31: downloadUrlRequestResponse
                "\"AWS_UPLOADED_FILE_REQUEST_RESPONSE\" TEXT ," + // 32: awsUploadedFileRequestResponse
                "\"UPLOAD_FILE_ENCRYPTED_PATH\" TEXT);"); // 33: uploadFileEncryptedPath
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a missing table throws, so callers that are unsure should
        // pass true.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MEDIA_DETAIL\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, MediaDetail entity) {
        // Clearing is needed because a reused statement would otherwise keep, say, an earlier
        // caption whenever this entity's caption is null.
        stmt.clearBindings();
        String mid = entity.getMid();
        // A null mid leaves parameter 1 as NULL, which the NOT NULL primary key rejects on insert.
        if (mid != null) {
            stmt.bindString(1, mid);
        }
        String caption = entity.getCaption();
        // Each nullable String is bound only when present; skipping it leaves the cleared
        // parameter as NULL.
        if (caption != null) {
            stmt.bindString(2, caption);
        }
        String fileName = entity.getFileName();
        if (fileName != null) {
            stmt.bindString(3, fileName);
        }
        String fileType = entity.getFileType();
        if (fileType != null) {
            stmt.bindString(4, fileType);
        }
        String fileKey = entity.getFileKey();
        if (fileKey != null) {
            stmt.bindString(5, fileKey);
        }
        String fileUrl = entity.getFileUrl();
        if (fileUrl != null) {
            stmt.bindString(6, fileUrl);
        }
        // Index 7 is ordinal 6 plus one; fileSize and duration are always bound because they are
        // primitives.
        stmt.bindLong(7, entity.getFileSize());
        stmt.bindLong(8, entity.getDuration());
        String audioType = entity.getAudioType();
        if (audioType != null) {
            stmt.bindString(9, audioType);
        }
        String localPath = entity.getLocalPath();
        if (localPath != null) {
            stmt.bindString(10, localPath);
        }
        String thumbImage = entity.getThumbImage();
        if (thumbImage != null) {
            stmt.bindString(11, thumbImage);
        }
        // int dimensions widen to long for binding and come back through getInt in readEntity.
        stmt.bindLong(12, entity.getHeight());
        stmt.bindLong(13, entity.getWidth());
        stmt.bindLong(14, entity.getAndroidHeight());
        stmt.bindLong(15, entity.getAndroidWidth());
        stmt.bindLong(16, entity.getWebHeight());
        stmt.bindLong(17, entity.getWebWidth());
        // true binds 1 and false binds 0, for example isLargeFile true gives 1 at index 18.
        stmt.bindLong(18, entity.getIsLargeFile() ? 1L: 0L);
        stmt.bindLong(19, entity.getIsMultipleShare() ? 1L: 0L);
        String usersJIDForShare = entity.getUsersJIDForShare();
        if (usersJIDForShare != null) {
            stmt.bindString(20, usersJIDForShare);
        }
        // Status and progress counters are primitives, so they always bind; each index is again
        // the ordinal plus one, e.g. mediaDownloadStatus ordinal 20 at index 21.
        stmt.bindLong(21, entity.getMediaDownloadStatus());
        stmt.bindLong(22, entity.getMediaUploadStatus());
        stmt.bindLong(23, entity.getProgressStatus());
        stmt.bindLong(24, entity.getDataTransferred());
        // Unboxing happens only after the null check, so a null Long leaves index 25 as NULL
        // instead of throwing.
        Long downloadedDataTransferred = entity.getDownloadedDataTransferred();
        if (downloadedDataTransferred != null) {
            stmt.bindLong(25, downloadedDataTransferred);
        }
        Long uploadedDataTransferred = entity.getUploadedDataTransferred();
        if (uploadedDataTransferred != null) {
            stmt.bindLong(26, uploadedDataTransferred);
        }
        // uploadedFilePart and uploadProcessTotalProgressValue are ints bound at 27 and 28.
        stmt.bindLong(27, entity.getUploadedFilePart());
        stmt.bindLong(28, entity.getUploadProcessTotalProgressValue());
        String filedownloadDecryptState = entity.getFiledownloadDecryptState();
        if (filedownloadDecryptState != null) {
            stmt.bindString(29, filedownloadDecryptState);
        }
        String fileuploadEncryptState = entity.getFileuploadEncryptState();
        if (fileuploadEncryptState != null) {
            stmt.bindString(30, fileuploadEncryptState);
        }
        String uploadRequestResponse = entity.getUploadRequestResponse();
        if (uploadRequestResponse != null) {
            stmt.bindString(31, uploadRequestResponse);
        }
        String downloadUrlRequestResponse = entity.getDownloadUrlRequestResponse();
        if (downloadUrlRequestResponse != null) {
            stmt.bindString(32, downloadUrlRequestResponse);
        }
        String awsUploadedFileRequestResponse = entity.getAwsUploadedFileRequestResponse();
        if (awsUploadedFileRequestResponse != null) {
            stmt.bindString(33, awsUploadedFileRequestResponse);
        }
        String uploadFileEncryptedPath = entity.getUploadFileEncryptedPath();
        if (uploadFileEncryptedPath != null) {
            // Index 34 is the last of the 34 parameters, matching ordinal 33 and the final column
            // in createTable.
            stmt.bindString(34, uploadFileEncryptedPath);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, MediaDetail entity) {
        // Wraps the raw Android statement so both overloads share one binding path.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // Reads only the MID column at the entity's starting offset, for callers that need the key
        // without the full object.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    @Override
    public MediaDetail readEntity(Cursor cursor, int offset) {
        // Creates an empty MediaDetail and lets the three-argument overload fill it, so both read
        // paths use one mapping.
        MediaDetail entity = new MediaDetail();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, MediaDetail entity, int offset) {
        // With offset 0, column 0 is mid and column 33 is uploadFileEncryptedPath; a join that
        // puts these columns later passes a larger offset.
        entity.setMid(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setCaption(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setFileName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setFileType(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setFileKey(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setFileUrl(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        // NOT NULL columns are read directly, with no isNull check.
        entity.setFileSize(cursor.getLong(offset + 6));
        entity.setDuration(cursor.getLong(offset + 7));
        entity.setAudioType(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setLocalPath(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setThumbImage(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        // Dimensions are read with getInt to match the int fields.
        entity.setHeight(cursor.getInt(offset + 11));
        entity.setWidth(cursor.getInt(offset + 12));
        entity.setAndroidHeight(cursor.getInt(offset + 13));
        entity.setAndroidWidth(cursor.getInt(offset + 14));
        entity.setWebHeight(cursor.getInt(offset + 15));
        entity.setWebWidth(cursor.getInt(offset + 16));
        // Any nonzero value reads as true, so a stored 2 would also become true, not only 1.
        entity.setIsLargeFile(cursor.getShort(offset + 17) != 0);
        entity.setIsMultipleShare(cursor.getShort(offset + 18) != 0);
        entity.setUsersJIDForShare(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        entity.setMediaDownloadStatus(cursor.getInt(offset + 20));
        entity.setMediaUploadStatus(cursor.getInt(offset + 21));
        entity.setProgressStatus(cursor.getLong(offset + 22));
        entity.setDataTransferred(cursor.getLong(offset + 23));
        // isNull is checked first so a NULL column becomes a null Long instead of 0.
        entity.setDownloadedDataTransferred(cursor.isNull(offset + 24) ? null : cursor.getLong(offset + 24));
        entity.setUploadedDataTransferred(cursor.isNull(offset + 25) ? null : cursor.getLong(offset + 25));
        entity.setUploadedFilePart(cursor.getInt(offset + 26));
        entity.setUploadProcessTotalProgressValue(cursor.getInt(offset + 27));
        entity.setFiledownloadDecryptState(cursor.isNull(offset + 28) ? null : cursor.getString(offset + 28));
        entity.setFileuploadEncryptState(cursor.isNull(offset + 29) ? null : cursor.getString(offset + 29));
        entity.setUploadRequestResponse(cursor.isNull(offset + 30) ? null : cursor.getString(offset + 30));
        entity.setDownloadUrlRequestResponse(cursor.isNull(offset + 31) ? null : cursor.getString(offset + 31));
        entity.setAwsUploadedFileRequestResponse(cursor.isNull(offset + 32) ? null : cursor.getString(offset + 32));
        // The last column read is offset + 33; adding a column means adding a setter call here at
        // the next offset.
        entity.setUploadFileEncryptedPath(cursor.isNull(offset + 33) ? null : cursor.getString(offset + 33));
    }

    @Override
    protected final String updateKeyAfterInsert(MediaDetail entity, long rowId) {
        // The key is the caller's mid string, so the rowId SQLite returns is not used.
        return entity.getMid();
    }

    @Override
    public String getKey(MediaDetail entity) {
        // A null entity gives a null key instead of an exception.
        if(entity != null) {
            return entity.getMid();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(MediaDetail entity) {
        // Calls getMid directly, so the entity argument must be non-null.
        return entity.getMid() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // true allows readEntity(cursor, entity, offset) to refresh an existing instance.
        return true;
    }
}
