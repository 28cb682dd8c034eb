package help.tdh.com.tdh.api;

import android.content.Context;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;

/**
 * Sends a GET to mUri with no body.
 */
public class HttpRequestGetAsyncTask extends HttpRequestAsyncTask {

    /**
     * Leaves mHttpResponseListener null. It is a public field and can be set before execution.
     */
    public HttpRequestGetAsyncTask(String apiCommand, String mUri, Context mContext, boolean forceLoad) {
        this(apiCommand, mUri, mContext, null, forceLoad);
    }

    public HttpRequestGetAsyncTask(String apiCommand, String mUri, Context mContext, HttpResponseListener mHttpResponseListener, boolean forceLoad) {
        super(apiCommand, mUri, mContext, mHttpResponseListener, forceLoad);
    }

    @Override
    protected HttpRequestBase getRequest() {
        return new HttpGet(mUri);
    }

}
