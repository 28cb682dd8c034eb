/*
 * Holds a type id together with its category and subCategory strings.
 */
package help.tdh.com.tdh.model.organization;

public class OrganizationType {
    public Long id;
    public String category;
    public String subCategory;
}
