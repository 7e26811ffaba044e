/*
 * Wraps one Retrofit instance, built with Gson and RxJava 1 adapters, around BaseApiService and
 * passes each request through a single call helper that sets its threads and error type. The
 * caller must call createBaseApi before any request method; until then apiService is null and
 * every request method throws NullPointerException. Each public request method hands its arguments
 * to the BaseApiService method of the same name, and its Observable and the caller's Subscriber to
 * call. Nothing is cached between instances, and the context parameter is not kept.
 */
package au.com.miritra.biopad.bp800.service;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import au.com.miritra.biopad.bp800.data.LoginResponse;
import au.com.miritra.biopad.bp800.data.QrResponse;
import au.com.miritra.biopad.bp800.data.SchoolsResult;
import au.com.miritra.biopad.bp800.objects.KioskResponse;
import au.com.miritra.biopad.bp800.objects.SyncDeltasResult;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import rx.Observable;
import rx.Scheduler;
import rx.Subscriber;
import rx.schedulers.Schedulers;

/**
 * One client per call: getInstance builds a Retrofit for the given base URL, so the school search
 * and the school portal never share one. Requests run on the io scheduler and every result or
 * error reaches the subscriber on the main thread, errors as ExceptionHandle.ResponeThrowable.
 * Subscribing happens on the caller's thread, so BaseSubscriber.onStart runs there.
 */
public class RetrofitClient {

    /**
     * An Rx scheduler over an Executor that posts each runnable to the main Looper through a new
     * Handler, so observeOn(mainThread) delivers onNext, onError and onCompleted on the UI thread.
     */
    private static final Scheduler mainThread = Schedulers.from(runnable -> new Handler(Looper.getMainLooper()).post(runnable));

    private final Retrofit retrofit;
    /**
     * Stays null until createBaseApi runs.
     */
    private BaseApiService apiService;

    private RetrofitClient(Context context, String baseUrl) {
        // Retrofit needs a trailing slash; stored URLs have none, and some carry stray spaces.
        String url = baseUrl.trim();
        if (!url.endsWith("/")) url = url + "/";
        // Gson turns JSON response bodies into the typed results such as LoginResponse, and the
        // RxJava adapter lets BaseApiService methods return Observables.
        retrofit = new Retrofit.Builder()
                .baseUrl(url)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();
    }

    /**
     * A null base URL throws NullPointerException.
     */
    public static RetrofitClient getInstance(Context context, String baseUrl) {
        // Builds a new client on every call, so each request can go to whatever address the caller
        // passes at that moment.
        return new RetrofitClient(context, baseUrl);
    }

    public RetrofitClient createBaseApi() {
        // Replaces any earlier proxy and returns this, so it can be chained between getInstance
        // and a request method.
        apiService = retrofit.create(BaseApiService.class);
        return this;
    }

    /**
     * The request runs when subscribe is called. onErrorResumeNext comes before observeOn, so any
     * failure, network or parsing, is converted by ExceptionHandle.handleException on the
     * background thread, and the subscriber receives only the converted error on the main thread.
     */
    private <T> void call(Observable<T> observable, Subscriber<T> subscriber) {
        observable.subscribeOn(Schedulers.io())
                .onErrorResumeNext(e -> Observable.error(ExceptionHandle.handleException(e)))
                .observeOn(mainThread)
                .subscribe(subscriber);
    }

    public void login(String username, String password, Subscriber<LoginResponse> subscriber) {
        call(apiService.login(username, password), subscriber);
    }

    public void qrCode(String token, String timezone, Subscriber<QrResponse> subscriber) {
        call(apiService.qrCode(token, timezone), subscriber);
    }

    public void checkReachDelta(String token, Integer cId, String pk, Subscriber<SyncDeltasResult> subscriber) {
        call(apiService.checkReachDelta(token, cId, pk), subscriber);
    }

    public void saveQrCode(String token, Integer locId, String code, Boolean isStatic, Subscriber<ResponseBody> subscriber) {
        call(apiService.saveQrCode(token, locId, code, isStatic), subscriber);
    }

    public void sisoLocation(String token, int locId, Integer reqId, int cId, int c, Subscriber<ResponseBody> subscriber) {
        call(apiService.sisoLocation(token, locId, reqId, cId, c), subscriber);
    }

    public void schoolSearch(String kw, Boolean json, Subscriber<SchoolsResult> subscriber) {
        call(apiService.schoolSearch(kw, json), subscriber);
    }

    public void saveEnrolment(String token, String cid, String td, Subscriber<ResponseBody> subscriber) {
        call(apiService.saveEnrolment(token, cid, td), subscriber);
    }

    public void saveAttendance(String token, String tag, String d, Subscriber<ResponseBody> subscriber) {
        call(apiService.saveAttendance(token, tag, d), subscriber);
    }

    public void saveLeaveLocation(String token, String p, int code, Subscriber<ResponseBody> subscriber) {
        call(apiService.saveLeaveLocation(token, p, code), subscriber);
    }

    public void sisoToLeave(String token, String p, String n, String c, Subscriber<ResponseBody> subscriber) {
        call(apiService.sisoToLeave(token, p, n, c), subscriber);
    }

    public void bioPadUpdateContact(RequestBody body, Subscriber<ResponseBody> subscriber) {
        call(apiService.bioPadUpdateContact(body), subscriber);
    }

    public void kioskPayload(String token, String payload, Subscriber<KioskResponse> subscriber) {
        call(apiService.kioskPayload(token, payload), subscriber);
    }

    public void saveURCQrCode(String token, Integer cid, String uuid, Subscriber<ResponseBody> subscriber) {
        call(apiService.saveURCQrCode(token, cid, uuid), subscriber);
    }
}
