/*
 * Holds one full blog post, adding body content and a deletion timestamp to the list-entry fields.
 */
package help.tdh.com.tdh.model.blog;

public class BlogDetails {
    public Long id;
    public String title;
    public String imageUrl;
    public String content;
    public String createdAt;
    public String updatedAt;
    public String deletedAt;
}
