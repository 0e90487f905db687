/*
 * Declares the server's HTTP endpoints for Retrofit, and ApiClient turns them into a working
 * service. Every method is a suspend call, so callers run it from a coroutine, and a network or
 * parse failure comes out as an exception. Form posts send url-encoded fields and GETs send query
 * parameters. Each answer is parsed by Gson into its response class. The three sign-in calls
 * return a LoginResponse that either holds a session token or asks for an OTP, and verifyLoginOtp
 * completes that step.
 */
package com.business.goter.data

import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * The server's calls. Calls after sign-in carry the session token (see [ApiClient]).
 */
interface Api {
    /**
     * AppViewModel loads this once at start to brand the app.
     */
    @GET("branding") suspend fun branding(): Branding

    /**
     * The answer may ask for an OTP instead of giving a token. AppViewModel.call handles both
     * cases.
     */
    @FormUrlEncoded @POST("login")
    suspend fun login(@Field("mobile") mobile: String, @Field("password") password: String): LoginResponse

    @FormUrlEncoded @POST("login/pin")
    suspend fun loginPin(@Field("mobile") mobile: String, @Field("pin") pin: String): LoginResponse

    /**
     * The token is the otp_token from an earlier login answer, not the session token.
     */
    @FormUrlEncoded @POST("login/otp")
    suspend fun verifyLoginOtp(@Field("otp_token") token: String, @Field("otp") otp: String): LoginResponse

    /**
     * The biometric unlock uses this to test a remembered token. It goes out with whatever
     * ApiClient.token holds at that moment.
     */
    @GET("session") suspend fun session(): ApiResponse

    @FormUrlEncoded @POST("password/otp")
    suspend fun sendResetOtp(@Field("mobile") mobile: String): ApiResponse

    @FormUrlEncoded @POST("password/reset")
    suspend fun resetPassword(@Field("mobile") mobile: String, @Field("otp") otp: String, @Field("password") password: String): ApiResponse

    @FormUrlEncoded @POST("register")
    suspend fun register(@Field("name") name: String, @Field("mobile") mobile: String, @Field("password") password: String): ApiResponse

    @GET("notifications") suspend fun notifications(): NotificationsResponse

    @GET("history") suspend fun history(): ListResponse<Transaction>

    @GET("ledger") suspend fun ledger(): ListResponse<DaybookEntry>

    /**
     * amount is whole rupees as an Int. utr identifies the bank transfer already made.
     */
    @FormUrlEncoded @POST("wallet/topup")
    suspend fun addMoney(@Field("amount") amount: Int, @Field("utr") utr: String): TopupResponse

    /**
     * type is passed as a query parameter and picks which operator list comes back.
     */
    @GET("operators") suspend fun operators(@Query("type") type: String): ListResponse<Operator>

    @GET("circles") suspend fun circles(): ListResponse<Circle>

    @GET("dth/info") suspend fun dthInfo(@Query("operator") operator: String, @Query("number") number: String): DthInfoResponse

    @GET("bbps/billers") suspend fun billers(): BbpsBillersResponse

    /**
     * extra is always sent, even when empty. The bill screen puts the second input or the chosen
     * dealer code there.
     */
    @GET("bbps/fetch")
    suspend fun fetchBill(@Query("biller") biller: String, @Query("number") number: String, @Query("extra") extra: String): BillFetchResponse

    /**
     * An empty state asks for states. A state with an empty district asks for districts, and both
     * ask for dealers, as BbpsScreen's picker builds them.
     */
    @GET("lpg") suspend fun lpg(@Query("state") state: String, @Query("district") district: String): ListResponse<LpgItem>

    /** Pays from the wallet, or records a payment already made by UPI when upiRef is given. */
    @FormUrlEncoded @POST("pay")
    suspend fun pay(
        @Field("service") service: String,
        @Field("operator") operator: String,
        @Field("number") number: String,
        @Field("circle") circle: String,
        @Field("extra") extra: String,
        @Field("amount") amount: Int,
        @Field("upi_ref") upiRef: String,
    ): PayResponse
}
