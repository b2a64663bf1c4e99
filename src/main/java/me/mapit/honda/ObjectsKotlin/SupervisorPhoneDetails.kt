/*
 * Describes a phone by token, brand and model; all three are nullable, and each Gson key matches
 * its Kotlin property name.
 */
package me.mapit.honda.ObjectsKotlin

import com.google.gson.annotations.SerializedName

data class SupervisorPhoneDetails(@SerializedName("fcmToken")
                                  var fcmToken:String?,
                                  @SerializedName("phoneBrand")
                                  var phoneBrand:String?,
                                  @SerializedName("phoneModel")
                                  var phoneModel:String?)
