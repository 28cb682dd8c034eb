/*
 * Holds a list of OrganizationMinimal entries in organizationList rather than data.
 */
package help.tdh.com.tdh.model.organization;

import java.util.List;

public class OrganizationListByCategoryAndBlockResponse {
    public List<OrganizationMinimal> organizationList;
}
