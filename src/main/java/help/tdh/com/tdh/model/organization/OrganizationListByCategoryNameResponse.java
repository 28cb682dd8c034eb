/*
 * Wraps a list of OrganizationMinimal entries in a serializable data field.
 */
package help.tdh.com.tdh.model.organization;

import java.io.Serializable;
import java.util.List;

public class OrganizationListByCategoryNameResponse implements Serializable {
    public List<OrganizationMinimal> data;
}
