package com.alvelix.networkconnectivity

/** Told of each change of the default network by [ConnectionManager.listenConnection]. */
interface OnConnectionChangedListener {
    fun onConnectionAvailable()
    fun onConnectionLosing()
    fun onConnectionLost()
    fun onConnectionUnAvailable()
}
