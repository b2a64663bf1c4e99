package me.mapit.honda.objects

/**
 * An entry of container/devices; no caller reads its fields.
 */
class Device
