/*
 * Callback carrying a date string back to the hosting screen.
 */
package me.mapit.honda.activity

interface ContainerDataCallback {
    fun onCallBack(date: String)
}
