/*
 * Carries app and device descriptors as five non-null strings, each annotated so Gson maps it to a
 * JSON key identical to its property name.
 */
package me.mapit.honda.ObjectsKotlin

import com.google.gson.annotations.SerializedName

data class SupervisorExtra(
        @SerializedName("appVersion")
        var appVersion:String,
        @SerializedName("platform")
        var platform:String,
        @SerializedName("vendor")
        var vendor:String,
        @SerializedName("model")
        var model:String,
        @SerializedName("osVersion")
        var osVersion:String)
