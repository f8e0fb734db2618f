package com.lorvatro.watanyeaschools.injection.module

import com.google.gson.GsonBuilder
import com.lorvatro.watanyeaschools.api.ApiServicesInterface
import dagger.Module
import dagger.Provides
import dagger.Reusable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import javax.net.ssl.SSLContext
import kotlin.jvm.JvmStatic
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

@Module
object MainNetworkModule {


    @Provides
    @Reusable
    @JvmStatic
    internal fun provideRetrofitInterface(): Retrofit {
        // Retrofit requires the base URL to end with "/", otherwise building fails; relative
        // endpoint paths resolve under /api/v1/. The setting sms.api.url points it elsewhere.
        val BASE_URL = System.getProperty("sms.api.url", "https://sms.school.example/api/v1/")
        val logging = HttpLoggingInterceptor()
        // Nothing is logged: bodies and headers carry passwords, tokens and personal data.
        logging.level = HttpLoggingInterceptor.Level.NONE
        // Applied separately to connect, read and write, so each phase may take up to 50 seconds.
        val connectionTimeOut = 50

        val builder = OkHttpClient.Builder()
            .connectTimeout(connectionTimeOut.toLong(), TimeUnit.SECONDS)
            .readTimeout(connectionTimeOut.toLong(), TimeUnit.SECONDS)
            .writeTimeout(connectionTimeOut.toLong(), TimeUnit.SECONDS)
            .addInterceptor(logging)


        val httpClient = builder.build()

        // TLSv1.2 context; it is not attached to the client
        val sslContext = SSLContext.getInstance("TLSv1.2")
        sslContext.init(null, null, null)
        sslContext.createSSLEngine()


        // Gson writes null fields explicitly and leniently accepts loosely formed JSON. Rx calls
        // subscribe on Schedulers.io() unless told otherwise.
        return Retrofit.Builder()
            .baseUrl(BASE_URL)
            .addConverterFactory(GsonConverterFactory.create(GsonBuilder().serializeNulls().setLenient().create()))
            .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io()))
            .client(httpClient)
            .build()
    }

    @Provides
    @Reusable
    @JvmStatic
    internal fun provideApiServicesInterface(retrofit: Retrofit): ApiServicesInterface {
        return retrofit.create(ApiServicesInterface::class.java)
    }
}
