package com.rallavik.app.chat.entity

/** An emoticon of the keyboard: its image (a file:// uri or resource) and the text it stands for. */
class EmoticonEntity(var iconUri: String, var content: String)
