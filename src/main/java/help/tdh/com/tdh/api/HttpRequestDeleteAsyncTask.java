/*
 * Sends an HTTP DELETE with no body to the stored URI. Connectivity checking, headers, execution,
 * parsing and delivery to the listener all come from the base task.
 */
package help.tdh.com.tdh.api;

import android.content.Context;

import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpRequestBase;

public class HttpRequestDeleteAsyncTask extends HttpRequestAsyncTask {

    public HttpRequestDeleteAsyncTask(String apiCommand, String mUri, Context mContext, boolean exitOnFailure) {
        // The shorter constructor passes a null listener.
        this(apiCommand, mUri, mContext, null, exitOnFailure);
    }

    public HttpRequestDeleteAsyncTask(String apiCommand, String mUri, Context mContext, HttpResponseListener mHttpResponseListener, boolean exitOnFailure) {
        super(apiCommand, mUri, mContext, mHttpResponseListener, exitOnFailure);
    }

    @Override
    protected HttpRequestBase getRequest() {
        return new HttpDelete(mUri);
    }

}
