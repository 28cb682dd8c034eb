/*
 * Lowercase category names that OrganizationCategoryMapper compares against after trimming,
 * ignoring case.
 */
package help.tdh.com.tdh.util;

public class OrganizationCategoryConstants {

    public static final String ORGANIZATION_CATEGORY_EDUCATION = "education";
    public static final String ORGANIZATION_CATEGORY_LEGAL_AID = "legal aid";
    public static final String ORGANIZATION_CATEGORY_HEALTH = "health";
    public static final String ORGANIZATION_CATEGORY_SUPPORT = "support";
    /**
     * The training and employment category is matched by the single word "employment".
     */
    public static final String ORGANIZATION_CATEGORY_TRAINING_EMPLOYMENT = "employment";
    public static final String ORGANIZATION_CATEGORY_UTILITY = "utility";
    /**
     * Multi-word names keep their inner space, so "mobile banking" with one space matches and
     * "mobilebanking" does not.
     */
    public static final String ORGANIZATION_MOBILE_BANKING = "mobile banking";
    public static final String ORGANIZATION_OTHER = "other";
}
