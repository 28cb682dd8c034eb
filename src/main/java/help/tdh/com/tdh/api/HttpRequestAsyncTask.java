/*
 * Runs a single HTTP request off the main thread and hands the parsed result back on the main
 * thread. doInBackground first checks connectivity. makeRequest then takes the subclass's request
 * from getRequest, adds JSON headers and an optional authorization header, and executes it.
 * parseHttpResponse passes the raw response, tagged with API_COMMAND, to a new HttpResponseParser.
 * The error flag is written in the background and read in onPostExecute, which shows a toast when
 * there was no connection and then calls the listener. Cancellation reports null to the listener.
 */
package help.tdh.com.tdh.api;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import help.tdh.com.tdh.R;
import help.tdh.com.tdh.util.SharedPreferenceManager;
import help.tdh.com.tdh.util.Utilities;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * Base for one HTTP call run off the main thread. Subclasses supply the method and body, and the
 * parsed result goes to the listener with exitOnFailure passed through unchanged.
 */
public abstract class HttpRequestAsyncTask extends AsyncTask<Void, Void, GenericHttpResponse> {

    /**
     * Given to the parser so it knows which API call the response belongs to.
     */
    private final String API_COMMAND;
    private final Context mContext;
    final String mUri;
    /**
     * Set only when no connection was found; onPostExecute reads it to decide whether to show the
     * toast.
     */
    private boolean error = false;
    /**
     * Never read here; it is only passed back to the listener unchanged.
     */
    private boolean exitOnFailure;

    public HttpResponseListener mHttpResponseListener;

    HttpRequestAsyncTask(String API_COMMAND,
                                String mUri, Context mContext, HttpResponseListener mHttpResponseListener, boolean exitOnFailure) {
        this.API_COMMAND = API_COMMAND;
        this.mUri = mUri;
        this.mContext = mContext;
        this.mHttpResponseListener = mHttpResponseListener;
        this.exitOnFailure = exitOnFailure;
    }

    @Override
    protected GenericHttpResponse doInBackground(Void... params) {

        // With no connection, no request is attempted and the listener receives null.
        if(Utilities.isConnectionAvailable(mContext)) {
            return parseHttpResponse(makeRequest());
        } else {
            error = true;
            return null;
        }
    }

    @Override
    protected void onPostExecute(GenericHttpResponse genericHttpResponse) {

        if(error && mContext!=null){
            Toast.makeText(mContext, R.string.no_internet_connection, Toast.LENGTH_LONG).show();
        }
        mHttpResponseListener.httpResponseReceiver(genericHttpResponse, exitOnFailure);
    }

    @Override
    protected void onCancelled() {
        // A cancelled task never reaches onPostExecute, so this is what keeps the listener
        // informed, with a null response.
        mHttpResponseListener.httpResponseReceiver(null, exitOnFailure);
    }

    /**
     * Method to get the type of request
     */
    protected abstract HttpRequestBase getRequest();

    /**
     * Method to make the request to the server
     *
     * @return HttpResponse the response of the web request, or null if it failed
     */
    private HttpResponse makeRequest() {
        // Stays null if execute throws an IOException, and that null is passed on to the parser.
        HttpResponse httpresponse = null;

        try {
            HttpRequestBase requestBase = getRequest();
            requestBase.setHeader("Accept","application/json");
            requestBase.setHeader("Content-type", "application/json");

            // The token is read again for each request. The header is added only when a token
            // exists, formed as type, space, token; for example, type "Bearer" and token "abc"
            // give "Bearer abc".
            String token = SharedPreferenceManager.getTokenFromPreference(getContext());
            if(token != null)
                requestBase.setHeader("Authorization", SharedPreferenceManager.getTokenTypeFromPreference(getContext())
                        + " " + token);

            // Each request builds a new client, with both content and header charsets set to
            // UTF-8.
            HttpParams params = new BasicHttpParams();
            HttpProtocolParams.setContentCharset(params, "UTF-8");
            HttpProtocolParams.setHttpElementCharset(params, "UTF-8");
            HttpClient httpclient = new DefaultHttpClient(params);

            httpresponse = httpclient.execute(requestBase);

        } catch (IOException e) {
            e.printStackTrace();
        }

        return httpresponse;
    }

    /***
     * Method to parse the web entity into a Generic Http response
     */
    private GenericHttpResponse parseHttpResponse(HttpResponse httpResponse) {

        // A new parser is used for each call, so parser state is never shared between tasks.
        HttpResponseParser parser = new HttpResponseParser();
        parser.setAPI_COMMAND(API_COMMAND);
        parser.setHttpResponse(httpResponse);
        return parser.parseHttpResponse();
    }

    Context getContext(){return mContext;}
}
