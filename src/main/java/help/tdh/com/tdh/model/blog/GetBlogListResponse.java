/*
 * Wraps a list of Blog entries in a serializable data field.
 */
package help.tdh.com.tdh.model.blog;

import java.io.Serializable;
import java.util.List;

public class GetBlogListResponse implements Serializable {
    public List<Blog> data;
}
