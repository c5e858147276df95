package com.norroria.api

import com.norroria.flycommons.models.ForwardMessage
import com.norroria.flydatabase.model.ChatTagModel

// Names the api files use for types the SDK already has.
typealias ChatTag = ChatTagModel
typealias FlyMessage = ForwardMessage
typealias ForwardParams = ForwardMessage
