/*
 * Wraps one OrganizationDetails in a serializable data field.
 */
package help.tdh.com.tdh.model.organization;

import java.io.Serializable;

public class OrganizationDetailsByIdResponse implements Serializable {
    public OrganizationDetails data;
}
