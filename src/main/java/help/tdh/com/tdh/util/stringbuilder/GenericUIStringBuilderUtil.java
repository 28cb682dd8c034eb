/*
 * Formats an organization's office hours and holiday as one or two lines of "label: value" text,
 * leaving out whichever is null.
 */
package help.tdh.com.tdh.util.stringbuilder;

import android.content.Context;

import help.tdh.com.tdh.R;
import help.tdh.com.tdh.model.organization.OrganizationDetailsByIdResponse;

public class GenericUIStringBuilderUtil {


    /**
     * Reads officeHour, then holiday, from response.data, which must be non-null. With only
     * holiday set the result is just "<holiday>: value", and with neither set it is "".
     */
    public static String processOfficeHoursAndHoliday(Context context, OrganizationDetailsByIdResponse organizationDetailsByIdResponse) {

        String strOfficeHours = "";
        String strHoliday = "";

        if (organizationDetailsByIdResponse.data.officeHour != null) {
            strOfficeHours = context.getString(R.string.office_hours) + ": " + organizationDetailsByIdResponse.data.officeHour;
        }
        if (organizationDetailsByIdResponse.data.holiday != null) {
            strHoliday = context.getString(R.string.holiday) + ": " + organizationDetailsByIdResponse.data.holiday;
        }
        String strOfficeHoursAndHoliday = "";

        if (!strOfficeHours.isEmpty()) {
            strOfficeHoursAndHoliday = strOfficeHours;
        }
        if (!strHoliday.isEmpty()) {
            if (!strOfficeHoursAndHoliday.isEmpty())
                strOfficeHoursAndHoliday = strOfficeHoursAndHoliday + "\n" + strHoliday;
            else
                strOfficeHoursAndHoliday = strHoliday;
        }

        return strOfficeHoursAndHoliday;

    }
}
