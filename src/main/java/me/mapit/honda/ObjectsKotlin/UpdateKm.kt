/*
 * Gson writes the container id and the list of values under the keys containerId and value.
 */
package me.mapit.honda.ObjectsKotlin

import com.google.gson.annotations.SerializedName

data class UpdateKm
(
    @SerializedName("containerId")
    val containerId: String,

    @SerializedName("value")
    val value: List<Any>
)
