/*
 * Retrofit service whose methods each return a Call for the caller to enqueue. Form posts send a
 * HashMap as url-encoded fields. GET calls send Query parameters, and Retrofit leaves a null Query
 * value out of the URL. publishItem instead sends a prebuilt multipart body, and the two Stripe
 * calls return an untyped Object.
 */
package com.android.wave_market.interfaces;

import com.android.wave_market.networks.CommonResponse;

import java.util.HashMap;

import okhttp3.MultipartBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * The app's REST calls. Paths are relative to the backend base URL (Constants.BASE_URL), except
 * sellerStripeId and createCharge, which go through StripeRestClient. The session token travels
 * in the "token" header.
 */
public interface ApiInterface {

    // Accounts

    @FormUrlEncoded
    @POST("user/signup")
    Call<CommonResponse> signup(@FieldMap HashMap<String, String> map);

    /**
     * Returns the session data used for the token header on later calls.
     */
    @FormUrlEncoded
    @POST("user/login")
    Call<CommonResponse> login(@FieldMap HashMap<String, String> map);

    @FormUrlEncoded
    @POST("user/forgot-password")
    Call<CommonResponse> forgot_password(@FieldMap HashMap<String, String> map);

    @FormUrlEncoded
    @POST("user/change-password")
    Call<CommonResponse> changePassword(@Header("token") String token, @FieldMap HashMap<String, String> map);

    /**
     * user_id names the profile to load; a null value is left out of the query.
     */
    @GET("user/profile")
    Call<CommonResponse> profileData(@Header("token") String token, @Query("user_id") String userId);

    @FormUrlEncoded
    @POST("user/update-profile")
    Call<CommonResponse> updateProfile(@Header("token") String token, @FieldMap HashMap<String, String> map);

    @FormUrlEncoded
    @POST("user/add-stripe-id")
    Call<CommonResponse> addStripeId(@Header("token") String token, @FieldMap HashMap<String, String> map);

    @FormUrlEncoded
    @POST("user/rate-user")
    Call<CommonResponse> rateUser(@Header("token") String token, @FieldMap HashMap<String, String> map);

    @GET("user/all-profiles")
    Call<CommonResponse> getAllProfiles(@Header("token") String token);

    // Catalog

    @GET("items/filter-data")
    Call<CommonResponse> filterData(@Header("token") String token);

    /**
     * A null filter argument is left out, so passing all nulls asks for the unfiltered home feed.
     */
    @GET("items/home")
    Call<CommonResponse> Homepage_data(@Header("token") String token, @Query("min_price") String minPrice,
                                       @Query("max_price") String maxPrice, @Query("category_ids") String categoryIds,
                                       @Query("sort") String sort);

    /**
     * Same filters as the home feed, plus a keyword.
     */
    @GET("items/search")
    Call<CommonResponse> search(@Header("token") String token, @Query("keyword") String keyword,
                                @Query("min_price") String minPrice, @Query("max_price") String maxPrice,
                                @Query("category_ids") String categoryIds, @Query("sort") String sort);

    /**
     * category_ids is one string; the list format inside it is set by the caller.
     */
    @GET("items/filter")
    Call<CommonResponse> filterItems(@Header("token") String token, @Query("category_ids") String categoryIds,
                                     @Query("min_price") String minPrice, @Query("max_price") String maxPrice,
                                     @Query("sort") String sort);

    /**
     * The id goes into the path; the token is still sent as a header.
     */
    @GET("items/category/{id}")
    Call<CommonResponse> items(@Path("id") long id, @Header("token") String token);

    /**
     * A null itemId makes Retrofit throw when the call is built, because path values may not be
     * null.
     */
    @GET("items/details/{item_id}")
    Call<CommonResponse> itemsdetails(@Path("item_id") Long itemId, @Header("token") String token);

    /**
     * The posted fields name the items to check; the answer is read as AvailabiltiyItems.
     */
    @FormUrlEncoded
    @POST("items/availability")
    Call<CommonResponse> itemAvailability(@Header("token") String token, @FieldMap HashMap<String, String> map);

    /**
     * No FormUrlEncoded here: the MultipartBody carries its own parts, such as fields and image
     * files.
     */
    @POST("items/publish")
    Call<CommonResponse> publishItem(@Header("token") String token, @Body MultipartBody body);

    /**
     * Posted fields identify the item to take off sale.
     */
    @FormUrlEncoded
    @POST("items/unpublish")
    Call<CommonResponse> unPublish(@Header("token") String token, @FieldMap HashMap<String, String> map);

    // Posts

    @GET("posts/for-sale")
    Call<CommonResponse> itemForSale(@Header("token") String token);

    @GET("posts/wanted")
    Call<CommonResponse> itemWanted(@Header("token") String token);

    @GET("posts/in-process")
    Call<CommonResponse> inProcessItems(@Header("token") String token);

    @GET("posts/sold")
    Call<CommonResponse> soldItems(@Header("token") String token);

    @GET("posts/bought")
    Call<CommonResponse> boughtItems(@Header("token") String token);

    // Orders

    @FormUrlEncoded
    @POST("orders/place")
    Call<CommonResponse> placeOrder(@Header("token") String token, @FieldMap HashMap<String, Object> map);

    /**
     * Orders the signed-in user placed; the next call returns the orders they received.
     */
    @GET("orders/placed")
    Call<CommonResponse> placedOrders(@Header("token") String token);

    @GET("orders/received")
    Call<CommonResponse> recivededOrders(@Header("token") String token);

    @FormUrlEncoded
    @POST("orders/items")
    Call<CommonResponse> orderItemsDetail(@Header("token") String token, @FieldMap HashMap<String, String> map);

    /**
     * The posted map carries the order and its new status.
     */
    @FormUrlEncoded
    @POST("orders/update-status")
    Call<CommonResponse> updateOrderStatus(@Header("token") String token, @FieldMap HashMap<String, String> map);

    // Follows

    @FormUrlEncoded
    @POST("follow/insert")
    Call<CommonResponse> insertFollower(@Header("token") String token, @FieldMap HashMap<String, String> map);

    @FormUrlEncoded
    @POST("follow/delete")
    Call<CommonResponse> deleteFollower(@Header("token") String token, @FieldMap HashMap<String, String> map);

    /**
     * Following and followers both post their filters as form fields.
     */
    @FormUrlEncoded
    @POST("follow/following")
    Call<CommonResponse> followingData(@Header("token") String token, @FieldMap HashMap<String, String> map);

    @FormUrlEncoded
    @POST("follow/followers")
    Call<CommonResponse> followerData(@Header("token") String token, @FieldMap HashMap<String, String> map);

    // Membership

    @GET("membership/list")
    Call<CommonResponse> memberData(@Header("token") String token);

    /**
     * The posted fields choose the plan to move to.
     */
    @FormUrlEncoded
    @POST("membership/upgrade")
    Call<CommonResponse> upgradeMemberShip(@Header("token") String token, @FieldMap HashMap<String, String> map);

    // Stripe (on StripeRestClient.getConnectRetrofitBuilder())

    @FormUrlEncoded
    @POST("oauth/token")
    Call<Object> sellerStripeId(@FieldMap HashMap<String, String> map);

    /**
     * Posts the card fields to the charges endpoint; PaymentMethod reads "paid" and "id" from the
     * answer.
     */
    @FormUrlEncoded
    @POST("v1/charges")
    Call<Object> createCharge(@FieldMap HashMap<String, String> map);
}
