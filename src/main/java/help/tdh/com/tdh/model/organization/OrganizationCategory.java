/*
 * Holds one category with its id, name string and timestamps.
 */
package help.tdh.com.tdh.model.organization;

public class OrganizationCategory {
    public Long id;
    public String category;
    public String createdAt;
    public String updatedAt;
    public String deletedAt;
}
