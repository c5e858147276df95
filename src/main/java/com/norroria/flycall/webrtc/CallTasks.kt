package com.norroria.flycall.webrtc

/** The service's names for the tasks that report call events on the UI thread. */
typealias CallStatusRunnable = SendCallStatusTask
typealias MuteEventsRunnable = SendMuteEventTask
typealias CallActionMessageRunnable = SendCallActionTask
typealias LocalStreamTask = LocalVideoTrackTask
