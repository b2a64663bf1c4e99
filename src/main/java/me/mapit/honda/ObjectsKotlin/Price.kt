/*
 * Single price value read from the "price" JSON key.
 */
package me.mapit.honda.ObjectsKotlin

import com.google.gson.annotations.SerializedName

data class Price(
        @SerializedName("price")
        val price: Double
)
