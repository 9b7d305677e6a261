/*
 * Declares the Retrofit HTTP endpoints for users, orders, courses and notifications, each
 * returning an RxJava Observable of a ResultModel that wraps a list of models. Paths are relative
 * and resolve against the base URL of the Retrofit instance that creates this interface. No
 * request is sent until the Observable is subscribed, and each new subscription sends the request
 * again. JSON bodies come from @Body objects, while the two multipart calls take text fields as a
 * RequestBody map plus one file part.
 */
package com.tallevio.trainersstation.api

import com.tallevio.trainersstation.model.AddOrderDetailModel
import com.tallevio.trainersstation.model.AddOrderParams
import com.tallevio.trainersstation.model.CourseModel
import com.tallevio.trainersstation.model.LoginModel
import com.tallevio.trainersstation.model.LoginParams
import com.tallevio.trainersstation.model.NotificationModel
import com.tallevio.trainersstation.model.OrderModel

import io.reactivex.Observable

import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.PartMap
import retrofit2.http.Query

interface ZTrainerStation {

    /**
     * Plain GET with no parameters; trainers come back as LoginModel items, the same model that
     * login returns.
     */
    @GET("users/trainers")
    fun getAllTrainers(): Observable<ResultModel<List<LoginModel>>>

    /**
     * Login, client registration and password reset each send a JSON body and answer with a
     * LoginModel list.
     */
    @POST("users/login")
    fun login(@Body params: LoginParams): Observable<ResultModel<List<LoginModel>>>

    @POST("users/register_client")
    fun createClientAccount(@Body params: ClientAccountParams): Observable<ResultModel<List<LoginModel>>>

    /**
     * Each map entry becomes a form part named by its key; JvmSuppressWildcards keeps the value
     * type as RequestBody instead of a wildcard type that Retrofit rejects. The file part has no
     * name in its annotation, so the MultipartBody.Part must supply its own form name and
     * filename.
     */
    @Multipart
    @POST("users/register_trainer")
    fun createTrainerAccount(
        @PartMap partMap: Map<String, @JvmSuppressWildcards RequestBody>,
        @Part file: MultipartBody.Part
    ): Observable<ResultModel<List<LoginModel>>>

    @POST("users/forgotPassword")
    fun forgotPassword(@Body params: ForgotPasswordParams): Observable<ResultModel<List<LoginModel>>>

    /**
     * Retrofit leaves out any query parameter passed as null, so callers can filter by status or
     * order id alone; i_order_id is sent as text, while the other parameters are integers.
     */
    @GET("orders/list")
    fun ordersList(
        @Query("i_status") i_status: Int?,
        @Query("i_order_id") i_order_id: String?,
        @Query("i_page_number") i_page_number: Int?,
        @Query("i_page_count") i_page_count: Int?
    ): Observable<ResultModel<List<OrderModel>>>
        // this method to get response of orderList

    @POST("orders/status")
    fun changeStatus(@Body params: StatusBodyParams): Observable<ResultModel<List<OrderModel>>>

    /**
     * Same multipart layout as createTrainerAccount: text fields in the map and one file part,
     * answered with LoginModel items.
     */
    @Multipart
    @POST("users/update_profile")
    fun updateProfile(
        @PartMap partMap: Map<String, @JvmSuppressWildcards RequestBody>,
        @Part file: MultipartBody.Part
    ): Observable<ResultModel<List<LoginModel>>>

    @POST("courses/add")
    fun addCourse(@Body params: AddCourseParams): Observable<ResultModel<List<CourseModel>>>

    /**
     * Null filters are dropped from the query string, so passing only i_type = 1 requests
     * courses/list?i_type=1.
     */
    @GET("courses/list")
    fun courseList(
        @Query("i_type") i_type: Int?,
        @Query("s_search_word") s_search_word: String?,
        @Query("i_page_number") i_page_number: Int?,
        @Query("i_page_count") i_page_count: Int?
    ): Observable<ResultModel<List<CourseModel>>>

    /**
     * Takes no paging or filter parameters.
     */
    @GET("notifications/list")
    fun notificationList(): Observable<ResultModel<List<NotificationModel>>>

    /**
     * Posts a lesson under the orders path and answers with OrderModel items.
     */
    @POST("orders/lesson")
    fun addLesson(@Body params: AddLessonParams): Observable<ResultModel<List<OrderModel>>>

    /**
     * Unlike the other order calls, this call's response list holds AddOrderDetailModel items.
     */
    @POST("orders/add")
    fun addOrder(@Body params: AddOrderParams): Observable<ResultModel<List<AddOrderDetailModel>>>
    //this method only to add new order
}
