/*
 * Declares the Retrofit calls to the classroom and task server, each returning the raw response
 * body as a String Flowable. Paths that start with a slash resolve against the host root and drop
 * the /MicrClassRoom/ part of the base URL. Paths without one are appended to the base URL, so the
 * two forms reach different services. Methods taking @Url send to a full address the caller
 * supplies, with a fixed SysType header and the user id as a header.
 */
package com.fenmenix.phoneclassroom.net.retrofit;

import io.reactivex.Flowable;

import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

public interface ApiWrapper {
    @POST("/ULTask/GetTaskCategoryParentList")
    Flowable<String> getTaskCategoryParentList(@Query("categoryids") String categoryids);

    @POST("GetTaskActivityListWithCategoryAndRecordProgressCode")
    Flowable<String> getTaskListWithRecord(@QueryMap Map<String, String> jsonObject);

    @POST("/ULTask/GetTaskActivityListWithCategoryAndValidState171101")
    Flowable<String> getTaskActivityListWithCategoryAndValidState(@QueryMap Map<String, String> jsonObject);

    @POST("/ULTask/GetCurrentTaskRecord")
    Flowable<String> getSingleTaskRecord(@Query("userId") String userId, @Query("TaskRecordId") long taskRecordId);

    @POST("/ULTask/GetTaskCategoryByGiftCardId")
    Flowable<String> getTaskCtegoryByGiftCardId(@Query("userId") String userId, @Query("giftCardId") String giftCardId);

    @POST("/ULTask/GetTaskResourceCategoryList")
    Flowable<String> getResourceTaskList(@Query("UserId") String userId);

    @POST("/ULTask/GetTaskResourceList")
    Flowable<String> getResourceTaskResource(@Query("UserId") String userId,
                                                        @Query("TaskActivityId") long taskActivityId);

    /**
     * Form-encoded, so the record id travels in the request body rather than the query string,
     * while the caller supplies the whole URL.
     */
    @FormUrlEncoded
    @POST
    @Headers("SysType:android")
    Flowable<String> getCertificate(@Url String url,
                                        @Header("userid") String userId,
                                        @Field("taskActivityElementRecordId") long taskActivityElementRecordId);

    @POST("GetTaskActivityElementListByRecordId")
    Flowable<String> GetTaskActivityElementListByRecordId(@Query("TaskRecordId") String TaskRecordId,
                                                          @Query("ElementType") int ElementType);

    @POST("/ULTask/GetResourceCategoryList")
    Flowable<String> getPublicResourceCategoryList(@Query("UserId") String userId);

    @POST("/ULTask/GetNormalResourceList")
    Flowable<String> getPublicResource(@Query("UserId") String userId,
                                           @Query("ResourceCategory") long ResourceCategoryId);

    @POST("GetSubordinatesTaskList")
    Flowable<String> getSubordinateTaskList(@QueryMap Map<String, String> jsonObject);

    /**
     * This is not the same endpoint as getSingleTaskRecord: the relative path resolves under
     * /MicrClassRoom/ rather than /ULTask/, and the call adds the subordinate id.
     */
    @POST("GetCurrentTaskRecord")
    Flowable<String> getSubordinateSingleTaskRecord(@Query("userId") String userId,@Query("TaskRecordId") long taskRecordId,@Query("SubordinateId") String SubordinateId);

    @POST("GetSubordinatesByManagerId")
    Flowable<String> getMineSubordinates(@Query("managerid") String managerid,@Query("categoryid") long  categoryid);

    /**
     * All five values, including RefreshType and LastActivityStartTime, go out as query parameters
     * under the capitalised names shown.
     */
    @POST("GetTaskActivityListForSelfBySubordinate")
    Flowable<String> GetTaskActivityListForSelfBySubordinate(@Query("UserId") String UserId,
                                                             @Query("SubordinateId") String SubordinateId,
                                                             @Query("TaskActivityId") String TaskActivityId,
                                                             @Query("LastActivityStartTime") String LastActivityStartTime,
                                                             @Query("RefreshType") int RefreshType);

    @POST("GetTaskActivityListForMeByManagerAssessment")
    Flowable<String> getTaskActivityListForMeByManagerAssessment(@Query("UserId") String UserId,
                                                                @Query("TaskActivityId") String TaskActivityId,
                                                                @Query("LastActivityStartTime") String LastActivityStartTime,
                                                                @Query("RefreshType") int RefreshType);

    @POST("/MicrClassRoom/GetSystemSet")
    Flowable<String> getSystemSet(@Query("Version") String Version,
                                   @Query("Device") int Device);

    @POST("/MicrClassRoom/GetSMSCode")
    Flowable<String> getSMSCode(@Query("TelePhone") String TelePhone,
                               @Query("ServiceType") int ServiceType);

    // The password goes in the form body, as logIn sends it, not in the URL.
    @FormUrlEncoded
    @POST("/MicrClassRoom/MusicUserRegister")
    Flowable<String> schoolUserRegister(@Field("TelePhone") String TelePhone,
                                    @Field("Name") String Name,
                                    @Field("PassWord") String PassWord,
                                    @Field("Email") String Email);

    /**
     * Both fields go in the form body, sent exactly as named, so the lower-case names here differ
     * from the capitalised ones used by registration.
     */
    @FormUrlEncoded
    @POST("/MicrClassRoom/UserForgotPassWord")
    Flowable<String> userForgotPassWord(@Field("userloginid") String userLoginId,
                                        @Field("password") String password);

    /**
     * Multipart upload: each part in the list is sent as built by the caller, who supplies names,
     * bodies and content types.
     */
    @Multipart
    @POST
    @Headers("SysType:android")
    Flowable<String> uploadUserAuthInfo(@Url String url,
                                    @Header("userid") String userId,
                                    @Part List<MultipartBody.Part> params);
}
