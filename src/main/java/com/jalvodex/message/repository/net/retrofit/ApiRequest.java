/*
 * Declares the Retrofit endpoints the app calls on its server: account check, login and logout,
 * message fetch, upload, read and delivery acknowledgement, device registration, file download,
 * and documentation menu and content. Retrofit builds an implementation from these annotations.
 * Each method returns an unstarted Call that the caller runs with execute or enqueue, and the
 * response body is converted to the declared response type.
 */
package com.jalvodex.message.repository.net.retrofit;

import com.jalvodex.message.repository.net.response.AccountInfoResponse;
import com.jalvodex.message.repository.net.response.ConfirmMessageDeliveryResponse;
import com.jalvodex.message.repository.net.response.DocumentationContentResponse;
import com.jalvodex.message.repository.net.response.DocumentationMenuResponse;
import com.jalvodex.message.repository.net.response.IsReadResponse;
import com.jalvodex.message.repository.net.response.LoginResponse;
import com.jalvodex.message.repository.net.response.LogoutResponse;
import com.jalvodex.message.repository.net.response.MessageResponse;
import com.jalvodex.message.repository.net.response.SendDeviceInfoResponse;
import com.jalvodex.message.repository.net.response.UploadMessageResponse;

import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import retrofit2.http.Streaming;

/**
 * Paths that start with a slash resolve against the host root of the base URL. The two upload
 * paths have no leading slash, so they resolve relative to the base URL's own path.
 */
public interface ApiRequest {
    @GET("/info/messanger_api.php?type=isreg&getLastMessage=true")
    Call<AccountInfoResponse> getAccountInfo(@Query("imei") String deviceId, @Query("clientInfo") String packageName);

    /**
     * FormUrlEncoded sends only the password as a form body field. Login, device info, package
     * name and FCM id travel in the query string next to the fixed type=login.
     */
    @FormUrlEncoded
    @POST("/info/messanger_api.php?type=login")
    Call<LoginResponse> login(@Query("login") String login, @Field("password") String password, @Query("deviceInfo") String deviceInfo,
                              @Query("clientInfo") String packageName, @Query("gcmId") String fcmId);

    @GET("/info/messanger_api.php?type=logout")
    Call<LogoutResponse> logout(@Query("token") String token);


    /**
     * Each map entry is appended as its own query parameter after the fixed type=get_messages.
     */
    @GET("/info/messanger_api.php?type=get_messages")
    Call<MessageResponse> getMessages(@QueryMap Map<String, String> parameterList);

    @Multipart
    @POST("get_file_from_java.php")
    Call<UploadMessageResponse> uploadMessage(@PartMap Map<String, RequestBody> params);

    /**
     * Works like uploadMessage, but sends the file as one extra part after the map's text parts.
     */
    @Multipart
    @POST("get_file_from_java.php")
    Call<UploadMessageResponse> uploadFile(@PartMap Map<String, RequestBody> params, @Part MultipartBody.Part file);

    /**
     * With Streaming, the body is not buffered in memory, so the caller has to read the returned
     * ResponseBody itself and then close it.
     */
    @GET("/info/messanger_api.php?type=get_file")
    @Streaming
    Call<ResponseBody> downloadFile(@Query("url") String url);

    /**
     * Retrofit repeats the array parameter once per element, so ids {"5","7"} becomes
     * messageIds[]=5&messageIds[]=7.
     */
    @GET("/info/messanger_api.php?type=update_status_messages")
    Call<IsReadResponse> sendIsRead(@Query("token") String token, @Query("messageIds[]") String[] ids);

    @GET("/info/messanger_api.php?type=registerDeviceInfo")
    Call<SendDeviceInfoResponse> sendDeviceInfo(@Query("token") String token, @Query("deviceInfo") String deviceInfo,
                                                @Query("clientInfo") String packageName, @Query("gcmId") String fcmId);

    @GET("/info/messanger_api.php?type=set_message_status_accepted_by_send_id")
    Call<ConfirmMessageDeliveryResponse> confirmMessageDelivery(@Query("token") String token, @Query("send_ids") String sendIds);

    @GET("/info/documentation_get_data.php?action=GET_CONTENT&editMode=0")
    @Streaming
    Call<DocumentationContentResponse> getDocumentationContent(@Query("itemIds") String itemIds);

    @GET("/info/documentation_get_data.php?action=GET_MENU")
    @Streaming
    Call<DocumentationMenuResponse> getDocumentationMenu();

}
