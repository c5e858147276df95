package com.norroria.flycommons.models

import androidx.annotation.Keep

/**
 * Request body of the email-contacts call; no caller fills it in.
 */
@Keep
class ContusContactSyncTime
