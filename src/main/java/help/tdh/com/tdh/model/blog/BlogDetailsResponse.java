/*
 * Wraps a single BlogDetails object in its data field.
 */
package help.tdh.com.tdh.model.blog;

public class BlogDetailsResponse {
    public BlogDetails data;
}
