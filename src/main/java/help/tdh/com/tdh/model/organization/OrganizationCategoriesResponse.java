/*
 * Wraps a list of OrganizationCategory entries in a serializable data field.
 */
package help.tdh.com.tdh.model.organization;

import java.io.Serializable;
import java.util.List;

public class OrganizationCategoriesResponse implements Serializable {
    public List<OrganizationCategory> data;
}
