/*
 * Converts an Apache HttpResponse into a GenericHttpResponse. Callers set the command and the
 * response with the two setters, then call parseHttpResponse, which reads the status and body from
 * whatever was set last.
 */
package help.tdh.com.tdh.api;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

import java.io.IOException;

/**
 * Turns a raw HttpResponse into a GenericHttpResponse. A null response (the request failed)
 * parses to null.
 */
public class HttpResponseParser {

    private String API_COMMAND;
    private HttpResponse httpResponse;

    public void setAPI_COMMAND(String API_COMMAND) {
        this.API_COMMAND = API_COMMAND;
    }

    public void setHttpResponse(HttpResponse httpResponse) {
        this.httpResponse = httpResponse;
    }

    public GenericHttpResponse parseHttpResponse() {
        if (httpResponse == null) {
            return null;
        }
        // The body stays null when the response has no entity or reading it throws an IOException,
        // but the status code is still reported.
        String body = null;
        try {
            if (httpResponse.getEntity() != null) {
                body = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return new GenericHttpResponse(httpResponse.getStatusLine().getStatusCode(), API_COMMAND, body);
    }
}
