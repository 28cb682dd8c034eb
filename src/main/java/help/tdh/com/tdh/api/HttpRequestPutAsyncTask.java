/*
 * Sends an HTTP PUT whose body is the given JSON string. The body is attached in getRequest, which
 * the base task calls on its background thread before adding headers and executing the request.
 */
package help.tdh.com.tdh.api;

import android.content.Context;

import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;

public class HttpRequestPutAsyncTask extends HttpRequestAsyncTask {

    /**
     * Sent as UTF-8 text; null sends the PUT without a body.
     */
    private final String mJsonString;

    public HttpRequestPutAsyncTask(String apiCommand, String mUri, String mJsonString, Context mContext,
                                    HttpResponseListener mHttpResponseListener, boolean exitOnFailure) {
        super(apiCommand, mUri, mContext, mHttpResponseListener, exitOnFailure);
        this.mJsonString = mJsonString;
    }

    public HttpRequestPutAsyncTask(String apiCommand, String mUri, String mJsonString, Context mContext, boolean exitOnFailure) {
        // Passes a null listener.
        this(apiCommand, mUri, mJsonString, mContext, null, exitOnFailure);
    }

    @Override
    protected HttpRequestBase getRequest() {

        HttpPut httpput = new HttpPut(mUri);

        // If building the entity throws, the exception is printed and the PUT still goes out,
        // without a body.
        try {
            if (mJsonString != null)
                httpput.setEntity(new StringEntity(mJsonString, HTTP.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return httpput;
    }

}
