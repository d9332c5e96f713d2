/*
 * Declares the HTTP API that Retrofit turns into a client. Each method maps to one request on a
 * path built from ENDPOINT plus a versioned prefix. User identity travels in headers, lookups go
 * in query or path parameters, and payloads are Gson-serialized bodies. Every method returns a
 * Call that sends nothing until it is executed or enqueued.
 */
package com.welrivia.retrofit2;

import com.welrivia.billing.model.PurchaseResponse;
import com.welrivia.live2.model.AllActiveLiveResponse;
import com.welrivia.live2.model.ArchiveLiveRequest;
import com.welrivia.live2.model.ComplaintResponse;
import com.welrivia.live2.model.ComplaintTypeResponse;
import com.welrivia.live2.model.GetCurrentTranslationResponse;
import com.welrivia.live2.model.LiveHistory;
import com.welrivia.live2.model.LiveItem;
import com.welrivia.live2.model.LiveResponse;
import com.welrivia.live2.model.PackageStickerResponse;
import com.welrivia.live2.model.TranslationPutRequest;
import com.welrivia.live2.model.TranslationRequest;
import com.welrivia.retrofit2.request.ComplaintRequest;
import com.welrivia.retrofit2.request.GroupTranslatorsRequest;
import com.welrivia.retrofit2.request.PurchaseRequest;
import com.welrivia.retrofit2.request.RegisterUserRequest;
import com.welrivia.retrofit2.response.GroupTranslatorsResponse;
import com.welrivia.retrofit2.response.LastVersionResponse;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface RetrofitService {

    /**
     * Every path below concatenates this into a full absolute URL, and Retrofit uses such URLs as
     * they stand rather than resolving them against the base URL.
     */
    String ENDPOINT = "https://api.service.example:8888/";
    /**
     * Prefixes end with a slash because method paths are joined by plain concatenation; for
     * example, MESSENGER_URL + "update/" yields ENDPOINT followed by messenger/v1/update/.
     */
    String MESSENGER_URL = ENDPOINT + "messenger/v1/";
    String TRANSLATION_URL_V1 = ENDPOINT + "translation/v1/";
    String STORE_URL = ENDPOINT + "store/v1/";

    /**
     * Different resource groups sit on different API versions, so an endpoint's version is chosen
     * per method by its prefix and is not shared across a group.
     */
    String MESSENGER_URL_V3 = ENDPOINT + "messenger/v3/";
    String TRANSLATION_URL_V4 = ENDPOINT + "translation/v4/";

    String TRANSLATION_URL_V5 = ENDPOINT + "translation/v5/";

    /*
        DEALING WITH UPDATES
     */

    @GET(MESSENGER_URL + "update/")
    Call<LastVersionResponse> checkUpdate();

    /**
     * Sends a PUT with no body, and Call<Void> discards whatever the response contains.
     */
    @PUT(MESSENGER_URL + "update/add_count/")
    Call<Void> updateCounter();

    /*
        DEALING WITH TRANSLATIONS
     */

    @GET(TRANSLATION_URL_V1 + "complaint_type/")
    Call<ComplaintTypeResponse> getComplaintType();

    /**
     * HTTP header names are case-insensitive, so "USER-ID" here and "User-id" or "user-id"
     * elsewhere name the same header.
     */
    @POST(TRANSLATION_URL_V1 + "complaint/")
    Call<ComplaintResponse> complaint(
            @Header("USER-ID") int userId,
            @Body ComplaintRequest body
    );

    @POST(TRANSLATION_URL_V1 + "schedule/")
    Call<LiveItem> addBroadcastSchedule(@Body LiveItem body);

    /**
     * The response is a bare JSON array decoded straight into a list, with no wrapper object.
     */
    @GET(TRANSLATION_URL_V1 + "schedule/")
    Call<List<LiveItem>> getBroadcastSchedule(
            @Query("owner_id") int owner_id
    );

    /**
     * The id argument replaces {id}; for example, id 42 yields .../schedule/42, which has no
     * trailing slash.
     */
    @PUT(TRANSLATION_URL_V1 + "schedule/{id}")
    Call<LiveItem> updateBroadcastSchedule(
            @Path("id") int id,
            @Body LiveItem body
    );

    @DELETE(TRANSLATION_URL_V1 + "schedule/{id}")
    Call<CommonResponse> deleteBroadcastSchedule(
            @Path("id") int id
    );

    /**
     * This user id is a long, while several other calls take an int for the same header.
     */
    @GET(MESSENGER_URL_V3 + "option/")
    Call<LiveResponse> getMessengerOptions(
            @Header("User-id") long user_id
    );

    //Permission
    @GET(TRANSLATION_URL_V1 + "translation_permission/get_users/")
    Call<GroupTranslatorsResponse> getGroupTranslators(@Header("user-id") int user_id,
                                                       @Query("group_id") long chat_id);

    /**
     * Shares its response type with the GET above, so reading and posting translator permissions
     * yield the same envelope.
     */
    @POST(TRANSLATION_URL_V1 + "translation_permission/post_users/")
    Call<GroupTranslatorsResponse> postGroupTranslators(@Header("user-id") int user_id,
                                                        @Body GroupTranslatorsRequest body);

    /*
        STORE
     */

    @GET(STORE_URL + "package_sticker/")
    Call<PackageStickerResponse> getPackageSticker(
            @Header("User-id") int userId
    );

    @GET(STORE_URL + "purchase/")
    Call<PurchaseResponse> getPurchases(
            @Header("USER-ID") int userId
    );

    /**
     * Beyond the user header, this sends an int Platform header, and the body carries the
     * transaction details.
     */
    @POST(STORE_URL + "purchase/")
    Call<PurchaseResponse> purchase(
            @Header("USER-ID") int userId,
            @Header("Platform") int platform,
            @Body PurchaseRequest body
    );

    /**
     * Call<String> is decoded by Gson, so the response body must be a JSON string value for the
     * call to succeed.
     */
    @POST(MESSENGER_URL + "user/")
    Call<String> registerUser(
            @Header("USER-ID") int userId,
            @Header("CHECK-NUMBER") String checkNumber,
            @Body RegisterUserRequest body
    );

    @GET(TRANSLATION_URL_V4 + "active/groups/")
    Call<AllActiveLiveResponse> getAllActiveLive();

    /**
     * The translator is identified by header and the translation by query parameter.
     */
    @GET(TRANSLATION_URL_V4 + "users_log/")
    Call<LiveHistory> getTranslationHistory(@Header("User-id") long translator_id,
                                            @Query("translation") int translation_id);

    /**
     * This PUT and the remove_count one below take the same body type and differ only in path.
     */
    @PUT(TRANSLATION_URL_V4 + "active/add_count/")
    Call<String> addTranslationCount(@Header("User-id") long user_id,
                                     @Body TranslationPutRequest body);

    @PUT(TRANSLATION_URL_V4 + "active/remove_count/")
    Call<String> removeTranslationCount(@Header("User-id") long user_id,
                                        @Body TranslationPutRequest body);

    /**
     * Both the path id and the header are required, and the body describes what is archived.
     */
    @PUT(TRANSLATION_URL_V4 + "history/{translation_id}/")
    Call<LiveResponse> putLiveHistory(@Path("translation_id") int translation_id,
                                                @Header("User-id") long user_id,
                                                @Body ArchiveLiveRequest body);

    @GET(TRANSLATION_URL_V4 + "history/")
    Call<LiveHistory> getLiveHistory(@Header("User-id") long user_id,
                                     @Query("group_id") long chat_id);

    /**
     * Finds one active broadcast by its id in the path, while the next method finds it by group id
     * in a query.
     */
    @GET(TRANSLATION_URL_V5 + "active/{id}/")
    Call<LiveResponse> getActiveLive(@Header("User-id") long user_id,
                                     @Path("id") int active_id);

    @GET(TRANSLATION_URL_V5 + "active/")
    Call<LiveResponse> getActiveLiveByChatId(@Header("User-id") long user_id,
                                             @Query("group_id") long group_id);

    /**
     * Starting and stopping a broadcast both return GetCurrentTranslationResponse, and the id
     * needed to stop one goes in the DELETE path.
     */
    @POST(TRANSLATION_URL_V5 + "active/")
    Call<GetCurrentTranslationResponse> startLive(@Header("User-id") long user_id,
                                                  @Body TranslationRequest body);

    @DELETE(TRANSLATION_URL_V5 + "active/{id}/")
    Call<GetCurrentTranslationResponse> stopLive(@Header("User-id") long user_id,
                                                 @Path("id") int active_id);
}
