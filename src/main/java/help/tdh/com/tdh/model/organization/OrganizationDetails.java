/*
 * Holds the full record of one service provider: identity, map coordinates as strings, opening
 * times, offered services and many contact fields. It is reached through
 * OrganizationDetailsByIdResponse, and each entry in its services list points back by
 * organizationId.
 */
package help.tdh.com.tdh.model.organization;

import help.tdh.com.tdh.model.services.ServiceOfOrganization;

import java.util.List;

public class OrganizationDetails {
    public Long id;
    public String name;
    public String logoUrl;
    public Long organizationTypeId;
    public String latitude;
    public String longitude;
    public Long projectId;
    public String holiday;
    public String officeHour;
    /**
     * The services this provider offers, each with a name and a rate string.
     */
    public List<ServiceOfOrganization> services;

    /**
     * Address and direct contact fields for the provider's own office.
     */
    public String houseNoAddress;
    public String mohollaAreaAddress;
    public String lineRoadAddress;
    public String policeStationAddress;
    public String postOfficeAddress;
    public String blockAddress;
    public String districtAddress;
    public String phoneAddress;
    public String cellPhoneAddress;
    public String emailAddress;
    public String websiteAddress;
    /**
     * A main contact person and an alternate one, each with name, designation and cell phone.
     */
    public String nameContactPerson;
    public String designationContactPerson;
    public String cellPhoneContactPerson;
    public String nameContactPersonAlternate;
    public String designationContactPersonAlternate;
    public String cellPhoneContactPersonAlternate;
    /**
     * Separate head office block with its own address and contact fields; its website field is
     * named website_headOffice.
     */
    public String nameHeadOffice;
    public String houseNoHeadOffice;
    public String mohollaAreaHeadOffice;
    public String lineRoadHeadOffice;
    public String policeStationHeadOffice;
    public String postOfficeHeadOffice;
    public String blockHeadOffice;
    public String districtHeadOffice;
    public String phoneHeadOffice;
    public String cellPhoneHeadOffice;
    public String emailHeadOffice;
    public String website_headOffice;
}
