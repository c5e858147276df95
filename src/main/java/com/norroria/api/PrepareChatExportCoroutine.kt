/*
 * Builds the export package for one conversation. It loads the stored messages for the jid and
 * lets FlyCore turn them into attachment URIs plus plain text. It writes that text as a file and
 * wraps the subject, email body and files into a ChatDataModel. Every outcome, success or failure,
 * reaches the callback on the main thread.
 */
package com.norroria.api

import android.net.Uri
import com.norroria.FlyExtensions
import com.norroria.R
import com.norroria.api.models.ChatDataModel
import com.norroria.flycommons.FlyCallback
import com.norroria.flycommons.LogMessage
import com.norroria.flycommons.exception.FlyException
import com.norroria.flydatabase.FlyDatabaseManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Prepares the data necessary to export the chat conversation with [userJid].
 * On success a [ChatDataModel] (with files and metadata) is added to [data] and delivered via
 * [callback]; an empty conversation or an error is reported as a failure.
 */
suspend fun PrepareChatExportCoroutine(userJid: String, callback: FlyCallback, data: HashMap<String, Any>) {
    try {
        val participantName = ChatManager.getNameHelper().getDisplayName(userJid)
        val chatData = FlyDatabaseManager.MESSAGE.getMessagesForUser(userJid)
        // A null or empty message list stops here with failure code 807, before any files are
        // collected.
        if (chatData.isNullOrEmpty()) {
            withContext(Dispatchers.Main) {
                callback.flyResponse(false, FlyException(ChatManager.applicationContext.getString(R.string.fly_info_empty_conversation),807),data)
            }
            return
        }
        val files: ArrayList<Uri> = ArrayList()
        val chatText = StringBuilder()
        // processChatData fills files and chatText in place, so the steps below read what it
        // collected.
        FlyCore.processChatData(chatData, files, chatText)
        val subject = ChatManager.applicationContext.getString(R.string.title_app_name)+" "+ChatManager.applicationContext.getString(R.string.fly_info_msg_conversation_with)+" "+participantName
        val text = chatText.toString()
        // Receives the files list as well as the text, so it must run after processing has filled
        // that list.
        FlyCore.createTxtFile(participantName, text, files)
        val emailText = String.format(ChatManager.applicationContext.getString(R.string.fly_email_message),ChatManager.applicationContext.getString(R.string.title_app_name),participantName)
        val exportData = ChatDataModel(subject,emailText,files)
        FlyExtensions.addData(data, exportData)
        withContext(Dispatchers.Main) {
            callback.flyResponse(true, null,data)
        }
    } catch (exception: Exception){
        // Any exception in the steps above is logged, its localized message is stored in data, and
        // the exception itself is passed to the callback as the failure cause.
        LogMessage.e(exception)
        FlyExtensions.addMessage(data,exception.localizedMessage)
        withContext(Dispatchers.Main) {
            callback.flyResponse(false, exception,data)
        }
    }
}
