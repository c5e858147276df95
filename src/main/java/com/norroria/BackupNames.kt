package com.norroria

import com.norroria.flycommons.Prefs

// Names of the chat backup file and the identifier line it starts with, tied to the logged-in user.

val appNameWithUserName: String
    get() = getString(R.string.title_app_name).replace(" ", "") + "_" + Prefs.getString("username")

val nameForBackUp: String
    get() = "$appNameWithUserName.txt"

val encryptedBackupFileName: String
    get() = "$appNameWithUserName.crypt"

val backupIdentifierWithUserName: String
    get() = "NorroRia_" + Prefs.getString("username")
