package com.galtator.channel

/**
 * One message on the channel to the phone client; payload is JSON text parsed as type.classType.
 */
data class CMessageVo(
    val type: CMessageType,
    val payload: String? = null
)

/**
 * CLIENT_CONNECTED's payload: the user signed in on the phone client.
 */
data class ClientConnectedLoad(val userId: String = "")
