/*
 * Turns a category name string into three things: a sort priority, a drawable resource id and a
 * localized display label. Each method trims the name and compares it, ignoring case, against the
 * lowercase values in OrganizationCategoryConstants. The three methods check the same eight
 * categories in the same order, so adding a category means adding a branch to all three. The name
 * must not be null, because trim is called on it before any comparison.
 */
package help.tdh.com.tdh.model.organization;

import android.content.Context;

import help.tdh.com.tdh.R;

import static help.tdh.com.tdh.util.OrganizationCategoryConstants.ORGANIZATION_CATEGORY_EDUCATION;
import static help.tdh.com.tdh.util.OrganizationCategoryConstants.ORGANIZATION_CATEGORY_HEALTH;
import static help.tdh.com.tdh.util.OrganizationCategoryConstants.ORGANIZATION_CATEGORY_LEGAL_AID;
import static help.tdh.com.tdh.util.OrganizationCategoryConstants.ORGANIZATION_CATEGORY_SUPPORT;
import static help.tdh.com.tdh.util.OrganizationCategoryConstants.ORGANIZATION_CATEGORY_TRAINING_EMPLOYMENT;
import static help.tdh.com.tdh.util.OrganizationCategoryConstants.ORGANIZATION_CATEGORY_UTILITY;
import static help.tdh.com.tdh.util.OrganizationCategoryConstants.ORGANIZATION_MOBILE_BANKING;
import static help.tdh.com.tdh.util.OrganizationCategoryConstants.ORGANIZATION_OTHER;

public class OrganizationCategoryMapper {

    /**
     * Returns health 1, education 2, employment 3, legal aid 4, support 5, mobile banking 6,
     * utility 7, other 8. For example, " Health " trims to "Health", matches "health" ignoring
     * case, and yields 1.
     */
    public static int getOrganizationPriority(String organizationCategoryName) {
        // Any name outside the eight categories keeps 999, which is larger than every known
        // priority.
        int priority = 999;
        if (organizationCategoryName.trim().equalsIgnoreCase(ORGANIZATION_CATEGORY_EDUCATION)) {
            priority = 2;
        } else if (organizationCategoryName.trim().equalsIgnoreCase(ORGANIZATION_CATEGORY_LEGAL_AID)) {
            priority = 4;
        } else if (organizationCategoryName.trim().equalsIgnoreCase(ORGANIZATION_CATEGORY_HEALTH)) {
            priority = 1;
        } else if (organizationCategoryName.trim().equalsIgnoreCase(ORGANIZATION_CATEGORY_SUPPORT)) {
            priority = 5;
        } else if (organizationCategoryName.trim().equalsIgnoreCase(ORGANIZATION_CATEGORY_TRAINING_EMPLOYMENT)) {
            priority = 3;
        } else if (organizationCategoryName.trim().equalsIgnoreCase(ORGANIZATION_CATEGORY_UTILITY)) {
            priority = 7;
        } else if (organizationCategoryName.trim().equalsIgnoreCase(ORGANIZATION_MOBILE_BANKING)) {
            priority = 6;
        } else if (organizationCategoryName.trim().equalsIgnoreCase(ORGANIZATION_OTHER)) {
            priority = 8;
        }
        return priority;
    }

    /**
     * Picks the drawable for a category. For example, "Legal Aid" matches "legal aid" and gives
     * R.drawable.legal_aid.
     */
    public static int getOrganizationImage(String organizationCategoryName) {
        // This default is the same drawable the "other" branch picks, so unknown names and "other"
        // share one image.
        int orgImage = R.drawable.others_services;
        if (organizationCategoryName.trim().equalsIgnoreCase(ORGANIZATION_CATEGORY_EDUCATION)) {
            orgImage = R.drawable.education;
        } else if (organizationCategoryName.trim().equalsIgnoreCase(ORGANIZATION_CATEGORY_LEGAL_AID)) {
            orgImage = R.drawable.legal_aid;
        } else if (organizationCategoryName.trim().equalsIgnoreCase(ORGANIZATION_CATEGORY_HEALTH)) {
            orgImage = R.drawable.health;
        } else if (organizationCategoryName.trim().equalsIgnoreCase(ORGANIZATION_CATEGORY_SUPPORT)) {
            orgImage = R.drawable.support;
        } else if (organizationCategoryName.trim().equalsIgnoreCase(ORGANIZATION_CATEGORY_TRAINING_EMPLOYMENT)) {
            orgImage = R.drawable.employment;
        } else if (organizationCategoryName.trim().equalsIgnoreCase(ORGANIZATION_CATEGORY_UTILITY)) {
            orgImage = R.drawable.utility;
        } else if (organizationCategoryName.trim().equalsIgnoreCase(ORGANIZATION_MOBILE_BANKING)) {
            orgImage = R.drawable.mobile_servicing;
        } else if (organizationCategoryName.trim().equalsIgnoreCase(ORGANIZATION_OTHER)) {
            orgImage = R.drawable.others_services;
        }
        return orgImage;
    }

    /**
     * Reads the label from string resources through the given Context, so the text follows the
     * app's current locale resources. For example, "mobile banking" gives
     * R.string.org_type_mobile_servicing.
     */
    public static String getOrganizationCategoryName(Context context, String organizationCategoryName) {
        // Names that match no category return this empty string rather than null.
        String orgName = "";
        if (organizationCategoryName.trim().equalsIgnoreCase(ORGANIZATION_CATEGORY_EDUCATION)) {
            orgName = context.getString(R.string.org_type_education);
        } else if (organizationCategoryName.trim().equalsIgnoreCase(ORGANIZATION_CATEGORY_LEGAL_AID)) {
            orgName = context.getString(R.string.org_type_legal_aid);
        } else if (organizationCategoryName.trim().equalsIgnoreCase(ORGANIZATION_CATEGORY_HEALTH)) {
            orgName = context.getString(R.string.org_type_health);
        } else if (organizationCategoryName.trim().equalsIgnoreCase(ORGANIZATION_CATEGORY_SUPPORT)) {
            orgName = context.getString(R.string.org_type_support);
        } else if (organizationCategoryName.trim().equalsIgnoreCase(ORGANIZATION_CATEGORY_TRAINING_EMPLOYMENT)) {
            orgName = context.getString(R.string.org_type_employment);
        } else if (organizationCategoryName.trim().equalsIgnoreCase(ORGANIZATION_CATEGORY_UTILITY)) {
            orgName = context.getString(R.string.org_type_utility);
        } else if (organizationCategoryName.trim().equalsIgnoreCase(ORGANIZATION_MOBILE_BANKING)) {
            orgName = context.getString(R.string.org_type_mobile_servicing);
        } else if (organizationCategoryName.trim().equalsIgnoreCase(ORGANIZATION_OTHER)) {
            orgName = context.getString(R.string.org_type_others);
        }
        return orgName;
    }
}
