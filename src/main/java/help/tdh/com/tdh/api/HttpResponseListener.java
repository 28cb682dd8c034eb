package help.tdh.com.tdh.api;

public interface HttpResponseListener {
    /**
     * response is null when there is no connection or the task was cancelled. exitOnFailure is the
     * value the task was created with.
     */
    void httpResponseReceiver(GenericHttpResponse response, boolean exitOnFailure);
}
