/*
 * Holds one read-only sourceId string, which Gson writes under the JSON key sourceId.
 */
package me.mapit.honda.ObjectsKotlin

import com.google.gson.annotations.SerializedName

data class UpdatePaymentDetails(

    @SerializedName("sourceId")
    val sourceId: String

)
