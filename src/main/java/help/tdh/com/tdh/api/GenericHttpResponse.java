package help.tdh.com.tdh.api;

/**
 * One finished request as the listeners see it: the HTTP status, the command the request was
 * started with, and the response body as text.
 */
public class GenericHttpResponse {

    private final int status;
    private final String apiCommand;
    private final String jsonString;

    public GenericHttpResponse(int status, String apiCommand, String jsonString) {
        this.status = status;
        this.apiCommand = apiCommand;
        this.jsonString = jsonString;
    }

    public int getStatus() {
        return status;
    }

    public String getApiCommand() {
        return apiCommand;
    }

    public String getJsonString() {
        return jsonString;
    }
}
