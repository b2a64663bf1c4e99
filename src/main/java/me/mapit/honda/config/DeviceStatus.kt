/*
 * Lists the device states that ConfigUtil.getStatus chooses from.
 */
package me.mapit.honda.config

enum class DeviceStatus {
    NOCOMM, TRAYECTO, VIBRACION, BATERIABAJA, REPOSO
}
