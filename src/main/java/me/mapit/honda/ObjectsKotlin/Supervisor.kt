/*
 * Supervisor account whose personal fields sit as a JSON string in detail and are read on demand.
 */
package me.mapit.honda.ObjectsKotlin

import com.google.gson.annotations.SerializedName

import me.mapit.honda.config.MapitEnums

import org.json.JSONObject

class Supervisor(
        val id: String,
        val login: String,
        var detail: String,
        val verified: Boolean,
        @SerializedName("hasPaymentData")
        val hasBankDetails: Boolean?,
        val sources: List<SupervisorSource>?
) {
    /**
     * detail is parsed again on each call, so malformed JSON throws. A missing key throws for
     * NAME, SURNAME, PHONE and STRIPE_ID.
     */
    fun getSupervisorDetail(data: MapitEnums.Companion.SupervisorData): String {
        val json = JSONObject(detail)
        return when (data) {
            MapitEnums.Companion.SupervisorData.NAME -> json.getString("Name")
            MapitEnums.Companion.SupervisorData.SURNAME -> json.getString("Surname")
            MapitEnums.Companion.SupervisorData.PHONE -> json.getString("Phone")
            MapitEnums.Companion.SupervisorData.STRIPE_ID -> json.getString("StripeId")
            // This key is optional. When it is missing the result is "0". Otherwise its integer
            // comes back as text, so 1 becomes "1".
            MapitEnums.Companion.SupervisorData.OPT_IN_PRODUCT_COMMS -> if (json.has("OptInProductComms")) {
                json.getInt("OptInProductComms").toString()
            } else {
                "0"
            }
        }

    }
}
