/*
 * One service a provider offers, tied to the provider by organizationId.
 */
package help.tdh.com.tdh.model.services;

public class ServiceOfOrganization {
    public Integer id;
    public Long organizationId;
    public String name;
    public String rate;
}
