/*
 * Logs the outcome of the request that posts the push sound settings: success and HTTP errors
 * under one tag, transport failures under another. It keeps no state and takes no further action.
 */
package me.mapit.honda.activity

import android.util.Log
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class StoreSoundCallback : Callback<ResponseBody> {

    override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
        if (response.isSuccessful) {
            Log.d("mfbidservice", "We updated the fcm platform settings successfully")
        } else {
            Log.e("mfbidservice", "Error getting response from API posting PUSH sound => " + response.message())
        }
    }

    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
        Log.e("Dashboard", "Error calling the API => " + t.message)
    }
}
