/*
 * Plain data holder for one blog list entry: id, title, image link and timestamps.
 */
package help.tdh.com.tdh.model.blog;

public class Blog {
    public Long id;
    public String title;
    public String imageUrl;
    public String createdAt;
    public String updatedAt;
}
