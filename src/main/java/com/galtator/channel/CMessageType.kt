/*
 * Lists channel message kinds with the Type used to parse each payload; the TypeToken keeps the
 * List<String> element type.
 */
package com.galtator.channel

import com.google.gson.reflect.TypeToken

import java.lang.reflect.Type

enum class CMessageType(val classType: Type) {
    SHELL(String::class.java),
    QUERY_WX_BACKUP(String::class.java),
    APP_RECOMMEND(String::class.java),
    GET_REAL_PHONE_APPS(object : TypeToken<List<String>>() {}.type),
    CLIENT_CONNECTED(ClientConnectedLoad::class.java)
}
