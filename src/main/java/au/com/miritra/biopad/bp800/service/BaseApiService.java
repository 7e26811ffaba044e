/*
 * Declares the HTTP endpoints the app calls, as Retrofit methods that return RxJava Observables;
 * with Retrofit's RxJava adapter, each request runs only when its Observable is subscribed to.
 * Most methods send their arguments as URL-encoded form fields and pass an authToken, while
 * bioPadUpdateContact posts a body built by the caller. Methods with a typed result have the
 * response converted into that data class, and the others hand back the raw ResponseBody for the
 * caller to read.
 */
package au.com.miritra.biopad.bp800.service;

import au.com.miritra.biopad.bp800.data.LoginResponse;
import au.com.miritra.biopad.bp800.data.QrResponse;
import au.com.miritra.biopad.bp800.data.SchoolsResult;
import au.com.miritra.biopad.bp800.objects.KioskResponse;
import au.com.miritra.biopad.bp800.objects.SyncDeltasResult;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import rx.Observable;

public interface BaseApiService {

    @FormUrlEncoded
    @POST("/Authenticate")
    Observable<LoginResponse> login(@Field("username") String username,
                                    @Field("password") String password
    );

    /**
     * Unlike the other paths, GetTime has no leading slash, so Retrofit resolves it relative to
     * the base URL's path rather than from the host root.
     */
    @FormUrlEncoded
    @POST("GetTime")
    Observable<QrResponse> qrCode(@Field("authToken") String token,
                                    @Field("tz") String timezone
    );

    /**
     * The boxed Integer and Boolean parameters here and below may be null, and Retrofit then
     * leaves that field out of the form; primitive int parameters are always sent.
     */
    @FormUrlEncoded
    @POST("/DeltaCheck")
    Observable<SyncDeltasResult> checkReachDelta(@Field("authToken") String token,
                                                 @Field("i") Integer cId,
                                                 @Field("pk") String pk
    );

    @FormUrlEncoded
    @POST("/QRSISO")
    Observable<ResponseBody> saveQrCode(@Field("authToken") String token,
                                   @Field("locID") Integer locId,
                                   @Field("code") String code,
                                   @Field("isStatic") Boolean isStatic
    );

    /**
     * locID, cid and c are primitives and are always present in the form, whereas reqID is dropped
     * when it is null.
     */
    @FormUrlEncoded
    @POST("/SetBoarderLocation")
    Observable<ResponseBody> sisoLocation(@Field("authToken") String token,
                                   @Field("locID") int locId,
                                   @Field("reqID") Integer reqId,
                                   @Field("cid") int cId,
                                   @Field("c") int c
    );

    @FormUrlEncoded
    @POST("/SchoolSearch")
    Observable<SchoolsResult> schoolSearch(@Field("kw") String kw,
                                           @Field("json") Boolean json
    );

    @FormUrlEncoded
    @POST("/SaveEnrolment")
    Observable<ResponseBody> saveEnrolment(@Field("authToken") String token,
                                         @Field("cid") String cid,
                                         @Field("td") String td
    );

    @FormUrlEncoded
    @POST("/SaveAttendance")
    Observable<ResponseBody> saveAttendance(@Field("authToken") String token,
                                         @Field("tag") String tag,
                                         @Field("d") String d
    );

    @FormUrlEncoded
    @POST("/SaveLeave")
    Observable<ResponseBody> saveLeaveLocation(@Field("authToken") String token,
                                            @Field("p") String p,
                                            @Field("c") int code
    );

    @FormUrlEncoded
    @POST("/SISOToLeave")
    Observable<ResponseBody> sisoToLeave(@Field("authToken") String token,
                                               @Field("p") String p,
                                               @Field("n") String n,
                                               @Field("c") String c
    );

    /**
     * This call is not form-encoded: the caller builds the whole RequestBody, including its
     * content type, and Retrofit sends it as given.
     */
    @POST("/BioPadUpdateContact")
    Observable<ResponseBody> bioPadUpdateContact(@Body RequestBody fileBody
    );


    @FormUrlEncoded
    @POST("/GetKioskPayload")
    Observable<KioskResponse> kioskPayload(@Field("authToken") String token,
                                   @Field("payload") String payload
    );

    @FormUrlEncoded
    @POST("/SaveURCScan")
    Observable<ResponseBody> saveURCQrCode(@Field("authToken") String token,
                                                @Field("cid") Integer cid,
                                                @Field("uuid") String uuid
    );

}
