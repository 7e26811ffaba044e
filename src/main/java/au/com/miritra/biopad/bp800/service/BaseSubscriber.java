/*
 * Base RxJava subscriber that shows a progress dialog when subscription starts and hides it on the
 * first item, on completion or on error. Every error reaches the subclass as an
 * ExceptionHandle.ResponeThrowable.
 */
package au.com.miritra.biopad.bp800.service;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import au.com.miritra.biopad.bp800.Util.Common;

import rx.Subscriber;

public abstract class BaseSubscriber<T> extends Subscriber<T> {

    private ProgressDialog progressDialog;

    private Context context;
    private Boolean withProgress=true;

    protected BaseSubscriber(Context context) {
        this.context = context;
        withProgress = true;
        // The context is cast to Activity, so a context that is not an Activity fails here with a
        // ClassCastException; the two-argument constructor skips the cast when progress is turned
        // off.
        this.progressDialog = new ProgressDialog((Activity) this.context);
    }
    protected BaseSubscriber(Context context,boolean withProgress) {
        this.context = context;
        this.withProgress=withProgress;
        if(withProgress)
            this.progressDialog = new ProgressDialog((Activity) this.context);
    }

    @Override
    public void onCompleted() {
        if(context!=null){
            if(progressDialog!=null)
                progressDialog.hideProgress();
        }
    }

    @Override
    public void onError(Throwable e) {
        Log.e("Network",e.getMessage()+"");
        if(context!=null){
            if(progressDialog!=null)
                progressDialog.hideProgress();
        }
        if(e instanceof ExceptionHandle.ResponeThrowable){
            onError((ExceptionHandle.ResponeThrowable) e);
        }else{
            // Errors that are not already wrapped get the UNKNOWN code, so subclasses handle only
            // one type.
            onError(new ExceptionHandle.ResponeThrowable(e, ExceptionHandle.UNKNOWN));

        }


    }

    public abstract void onError(ExceptionHandle.ResponeThrowable responeThrowable);

    @Override
    public void onStart() {
        super.onStart();
        try{

            if(context!=null && progressDialog!=null && !progressDialog.isShowing()){
                progressDialog.showProgress();
            }
            // Without a network connection the progress is hidden right away
            if (context!=null && !Common.isNetworkAvailable(context)) {
                onCompleted();
            }
        }catch (Exception e){}
    }

    @Override
    public void onNext(T t) {
        // Hiding on the first item is enough: later calls reach hideProgress, which finds its
        // dialog already cleared and does nothing.
        if(context!=null){
            if(progressDialog!=null)
                progressDialog.hideProgress();
        }
    }
}
