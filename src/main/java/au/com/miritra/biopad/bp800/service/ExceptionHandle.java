package au.com.miritra.biopad.bp800.service;

import com.google.gson.JsonParseException;

import org.json.JSONException;

import java.io.IOException;

import retrofit2.HttpException;

/**
 * Turns a failed request into a ResponeThrowable with a short message and a code: the HTTP status
 * for an error reply, 1001 for a reply that cannot be parsed, 1002 for a network failure, and 1000
 * for anything else.
 */
public class ExceptionHandle {

    public static final int UNKNOWN = 1000;
    public static final int PARSE_ERROR = 1001;
    public static final int NETWORK_ERROR = 1002;

    public static ResponeThrowable handleException(Throwable e) {
        if (e instanceof ResponeThrowable) {
            return (ResponeThrowable) e;
        }
        ResponeThrowable ex;
        if (e instanceof HttpException) {
            ex = new ResponeThrowable(e, ((HttpException) e).code());
            ex.message = "Server error " + ex.code;
        } else if (e instanceof JsonParseException || e instanceof JSONException) {
            ex = new ResponeThrowable(e, PARSE_ERROR);
            ex.message = "Unreadable server reply";
        } else if (e instanceof IOException) {
            ex = new ResponeThrowable(e, NETWORK_ERROR);
            ex.message = "Connection error";
        } else {
            ex = new ResponeThrowable(e, UNKNOWN);
        }
        return ex;
    }

    /**
     * getMessage is never null: it starts as the cause's text (or "null" without a cause), so it
     * can be passed straight to Log.
     */
    public static class ResponeThrowable extends Exception {
        public int code;
        public String message;

        public ResponeThrowable(Throwable cause, int code) {
            super(cause);
            this.code = code;
            this.message = String.valueOf(cause);
        }

        @Override
        public String getMessage() {
            return message;
        }
    }
}
