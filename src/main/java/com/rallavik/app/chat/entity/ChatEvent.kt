package com.rallavik.app.chat.entity

/** Events of the chat screens. */
class ChatEvent {
    /** a finished consultation has been evaluated (posted by AccessActivity) */
    class AccessEvent
}
