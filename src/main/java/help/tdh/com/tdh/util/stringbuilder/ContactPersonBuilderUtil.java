/*
 * Formats an organization's main and alternate contact person as up to three lines each: name,
 * designation and cell phone, each as "label: value" with the label taken from string resources.
 * Both methods read only response.data, skip null fields and join the rest with newlines. Each
 * returns "" when nothing is set.
 */
package help.tdh.com.tdh.util.stringbuilder;

import android.content.Context;

import help.tdh.com.tdh.R;
import help.tdh.com.tdh.model.organization.OrganizationDetailsByIdResponse;

public class ContactPersonBuilderUtil {

    /**
     * Uses the nameContactPerson, designationContactPerson and cellPhoneContactPerson fields, so
     * the response and its data must be non-null. A field that is an empty string is not skipped
     * and still shows its label.
     */
    public static String processContactPerson(Context context, OrganizationDetailsByIdResponse organizationDetailsByIdResponse) {
        String strContactPersonName = "";
        String strContactPersonDesignation = "";
        String strContactPersonCellPhone = "";

        if (organizationDetailsByIdResponse.data.nameContactPerson != null) {
            strContactPersonName = context.getString(R.string.name) + ": " + organizationDetailsByIdResponse.data.nameContactPerson;
        }

        if (organizationDetailsByIdResponse.data.designationContactPerson != null) {
            strContactPersonDesignation = context.getString(R.string.designation) + ": " + organizationDetailsByIdResponse.data.designationContactPerson;
        }
        if (organizationDetailsByIdResponse.data.cellPhoneContactPerson != null) {
            // The cell phone is shown under the phone label, the same resource the address methods
            // use.
            strContactPersonCellPhone = context.getString(R.string.phone) + ": " + organizationDetailsByIdResponse.data.cellPhoneContactPerson;
        }

        String strContactPerson = "";

        if (!strContactPersonName.isEmpty()) {
            strContactPerson = strContactPersonName;
        }
        // Example: name null, designation "Manager" and phone "017" give "<designation>:
        // Manager\n<phone>: 017". There is no leading newline because strContactPerson was still
        // empty.
        if (!strContactPersonDesignation.isEmpty()) {
            if (!strContactPerson.isEmpty())
                strContactPerson = strContactPerson + "\n" + strContactPersonDesignation;
            else
                strContactPerson = strContactPersonDesignation;
        }
        if (!strContactPersonCellPhone.isEmpty()) {
            if (!strContactPerson.isEmpty())
                strContactPerson = strContactPerson + "\n" + strContactPersonCellPhone;
            else
                strContactPerson = strContactPersonCellPhone;
        }

        return strContactPerson;
    }

    /**
     * Mirrors processContactPerson field for field, using the *Alternate fields. The label
     * resources are the same, so the two outputs differ only in their values.
     */
    public static String processAlternateContactPerson(Context context, OrganizationDetailsByIdResponse organizationDetailsByIdResponse) {
        String strAltContactPersonName = "";
        String strAltContactPersonDesignation = "";
        String strAltContactPersonCellPhone = "";

        if (organizationDetailsByIdResponse.data.nameContactPersonAlternate != null) {
            strAltContactPersonName = context.getString(R.string.name) + ": " + organizationDetailsByIdResponse.data.nameContactPersonAlternate;
        }

        if (organizationDetailsByIdResponse.data.designationContactPersonAlternate != null) {
            strAltContactPersonDesignation = context.getString(R.string.designation) + ": " + organizationDetailsByIdResponse.data.designationContactPersonAlternate;
        }

        if (organizationDetailsByIdResponse.data.cellPhoneContactPersonAlternate != null) {
            strAltContactPersonCellPhone = context.getString(R.string.phone) + ": " + organizationDetailsByIdResponse.data.cellPhoneContactPersonAlternate;
        }

        String strAltContactPerson = "";

        if (!strAltContactPersonName.isEmpty()) {
            strAltContactPerson = strAltContactPersonName;
        }
        if (!strAltContactPersonDesignation.isEmpty()) {
            if (!strAltContactPerson.isEmpty())
                strAltContactPerson = strAltContactPerson + "\n" + strAltContactPersonDesignation;
            else
                strAltContactPerson = strAltContactPersonDesignation;

        }
        if (!strAltContactPersonCellPhone.isEmpty()) {
            if (!strAltContactPerson.isEmpty())
                strAltContactPerson = strAltContactPerson + "\n" + strAltContactPersonCellPhone;
            else
                strAltContactPerson = strAltContactPersonCellPhone;
        }

        // This is the empty string when all three alternate fields are null.
        return strAltContactPerson;
    }
}
