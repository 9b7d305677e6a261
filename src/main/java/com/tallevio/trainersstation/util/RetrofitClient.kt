/*
 * Builds a new Retrofit API object on every call, with Gson for bodies and RxJava 2 call adapters.
 */
package com.tallevio.trainersstation.util

import com.tallevio.trainersstation.R
import com.tallevio.trainersstation.api.ZTrainerStation
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Builds the server's API on the server address setting; every call carries the session token.
 */
object RetrofitClient {
    /**
     * When null, the server_url string resource is used; it must be set before retrofitClient is
     * called, because each built client keeps the address it was given.
     */
    var baseUrl: String? = null

    fun retrofitClient(): ZTrainerStation {
        // Shared.accessToken is read as each request is sent, so a token set later still reaches a
        // client built earlier.
        val client = OkHttpClient.Builder().addInterceptor { chain ->
            chain.proceed(chain.request().newBuilder().header("token", Shared.accessToken).build())
        }.build()
        return Retrofit.Builder()
            .baseUrl(baseUrl ?: TrainersStation.instance.getString(R.string.server_url))
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()
            .create(ZTrainerStation::class.java)
    }
}
