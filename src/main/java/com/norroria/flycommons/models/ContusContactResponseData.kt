package com.norroria.flycommons.models

import androidx.annotation.Keep

/**
 * Response body of the email-contacts call; no caller reads it.
 */
@Keep
class ContusContactResponseData
