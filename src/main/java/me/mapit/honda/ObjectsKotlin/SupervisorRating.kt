/*
 * Pairs an integer star count with an optional comment, both mapped by Gson to the keys stars and
 * comment.
 */
package me.mapit.honda.ObjectsKotlin

import com.google.gson.annotations.SerializedName

data class SupervisorRating(@SerializedName("stars")
                            var stars:Int,
                            @SerializedName("comment")
                            var comment:String?)
