/*
 * Smallest provider record, holding only id and name.
 */
package help.tdh.com.tdh.model.organization;

public class OrganizationMinimal {
    public Long id;
    public String name;
}
