/*
 * Turns the address and phone fields of an organization response, or a user's profile address
 * parts, into multi-line display text. Each method gets its labels from the given Context's string
 * resources. It builds a few grouped strings in which each present field appears as "label:
 * value", joined by ", ", then joins the non-empty groups with newlines in a fixed order. Only
 * null fields are left out, so a field holding an empty string still adds its label. No method
 * keeps state, so they may be called in any order.
 */
package help.tdh.com.tdh.util.stringbuilder;

import android.content.Context;

import help.tdh.com.tdh.R;
import help.tdh.com.tdh.model.organization.OrganizationDetailsByIdResponse;

/**
 * All members are static and no fields are kept between calls.
 */
public class AddressUtil {

    /**
     * Builds the organization's own address from the *Address fields of response.data, giving up
     * to four lines: house/road/block, area/police station, post office/district, and phone/cell
     * phone. Both the response and its data must be non-null, or the first field read throws
     * NullPointerException. If every field is null the result is the empty string.
     */
    public static String processOrganizationAddress(Context context, OrganizationDetailsByIdResponse organizationDetailsByIdResponse) {
        // Each group starts as "", and an isEmpty() test on it later decides whether a field opens
        // the group or is appended after ", ".
        String orgAddressHouseRoadBlock = "";
        String orgAddressAreaPS = "";
        String orgAddressPODistrict = "";
        String orgAddressPhone = "";

        if (organizationDetailsByIdResponse.data.houseNoAddress != null) {
            orgAddressHouseRoadBlock = context.getString(R.string.house_no) + ": " + organizationDetailsByIdResponse.data.houseNoAddress;
        }
        // The same open-or-append pattern repeats for every second and third field of a group, so
        // ", " appears only between two present values and never at the start.
        if (organizationDetailsByIdResponse.data.lineRoadAddress != null) {
            if (orgAddressHouseRoadBlock.isEmpty()) {
                orgAddressHouseRoadBlock = context.getString(R.string.line_road) + ": " + organizationDetailsByIdResponse.data.lineRoadAddress;
            } else {
                orgAddressHouseRoadBlock = orgAddressHouseRoadBlock + ", " + context.getString(R.string.line_road) + ": " + organizationDetailsByIdResponse.data.lineRoadAddress;
            }
        }

        // Example: house "12", road null, block "C" gives "<house_no>: 12, <block>: C", where the
        // bracketed parts stand for the resolved label text.
        if (organizationDetailsByIdResponse.data.blockAddress != null) {
            if (orgAddressHouseRoadBlock.isEmpty()) {
                orgAddressHouseRoadBlock = context.getString(R.string.block) + ": " + organizationDetailsByIdResponse.data.blockAddress;
            } else {
                orgAddressHouseRoadBlock = orgAddressHouseRoadBlock + ", " + context.getString(R.string.block) + ": " + organizationDetailsByIdResponse.data.blockAddress;
            }
        }
        // Area and police station make up the second line, independent of whether the first group
        // has anything.
        if (organizationDetailsByIdResponse.data.mohollaAreaAddress != null) {
            orgAddressAreaPS = context.getString(R.string.moholla_area) + ": " + organizationDetailsByIdResponse.data.mohollaAreaAddress;
        }
        if (organizationDetailsByIdResponse.data.policeStationAddress != null) {
            if (orgAddressAreaPS.isEmpty()) {
                orgAddressAreaPS = context.getString(R.string.police_station) + ": " + organizationDetailsByIdResponse.data.policeStationAddress;
            } else {
                orgAddressAreaPS = orgAddressAreaPS + ", " + context.getString(R.string.police_station) + ": " + organizationDetailsByIdResponse.data.policeStationAddress;
            }
        }
        if (organizationDetailsByIdResponse.data.postOfficeAddress != null) {
            orgAddressPODistrict = context.getString(R.string.post_office) + ": " + organizationDetailsByIdResponse.data.postOfficeAddress;
        }
        if (organizationDetailsByIdResponse.data.districtAddress != null) {
            if (orgAddressPODistrict.isEmpty()) {
                orgAddressPODistrict = context.getString(R.string.district) + ": " + organizationDetailsByIdResponse.data.districtAddress;
            } else {
                orgAddressPODistrict = orgAddressPODistrict + ", " + context.getString(R.string.district) + ": " + organizationDetailsByIdResponse.data.districtAddress;
            }
        }
        // Phone and cell phone both use the phone label, so when both are present the line holds
        // that label twice, e.g. "<phone>: 111, <phone>: 222".
        if (organizationDetailsByIdResponse.data.phoneAddress != null) {
            orgAddressPhone = context.getString(R.string.phone) + ": " + organizationDetailsByIdResponse.data.phoneAddress;
        }
        if (organizationDetailsByIdResponse.data.cellPhoneAddress != null) {
            if (orgAddressPhone.isEmpty()) {
                orgAddressPhone = context.getString(R.string.phone) + ": " + organizationDetailsByIdResponse.data.cellPhoneAddress;
            } else {
                orgAddressPhone = orgAddressPhone + ", " + context.getString(R.string.phone) + ": " + organizationDetailsByIdResponse.data.cellPhoneAddress;
            }
        }

        // Groups are joined in the fixed order below, and an empty group is skipped without
        // leaving a blank line.
        String orgAddress = "";

        // Each non-empty part goes on its own line
        if (!orgAddressHouseRoadBlock.isEmpty()) {
            orgAddress = orgAddressHouseRoadBlock;
        }
        if (!orgAddressAreaPS.isEmpty()) {
            if (!orgAddress.isEmpty())
                orgAddress = orgAddress + "\n" + orgAddressAreaPS;
            else
                orgAddress = orgAddressAreaPS;
        }
        // Checking orgAddress first keeps a newline from leading the text when earlier groups were
        // empty: with only the post office set, the result is the single line "<post_office>: X".
        if (!orgAddressPODistrict.isEmpty()) {
            if (!orgAddress.isEmpty())
                orgAddress = orgAddress + "\n" + orgAddressPODistrict;
            else
                orgAddress = orgAddressPODistrict;
        }
        if (!orgAddressPhone.isEmpty()) {
            if (!orgAddress.isEmpty())
                orgAddress = orgAddress + "\n" + orgAddressPhone;
            else
                orgAddress = orgAddressPhone;
        }
        // Never null; this is "" when no field was set.
        return orgAddress;
    }

    /**
     * Same steps and line order as processOrganizationAddress, but reading the *HeadOffice fields
     * of response.data. The two methods share no code, so a change to the layout must be made in
     * both.
     */
    public static String processOrganizationHeadOfficeAddress(Context context, OrganizationDetailsByIdResponse organizationDetailsByIdResponse) {
        String orgHOAddressHouseRoadBlock = "";
        String orgHOAddressAreaPS = "";
        String orgHOAddressPODistrict = "";
        String orgHOAddressPhone = "";

        // The head office's house, road and block form the first line, in that order.
        if (organizationDetailsByIdResponse.data.houseNoHeadOffice != null) {
            orgHOAddressHouseRoadBlock = context.getString(R.string.house_no) + ": " + organizationDetailsByIdResponse.data.houseNoHeadOffice;
        }
        if (organizationDetailsByIdResponse.data.lineRoadHeadOffice != null) {
            if (orgHOAddressHouseRoadBlock.isEmpty()) {
                orgHOAddressHouseRoadBlock = context.getString(R.string.line_road) + ": " + organizationDetailsByIdResponse.data.lineRoadHeadOffice;
            } else {
                orgHOAddressHouseRoadBlock = orgHOAddressHouseRoadBlock + ", " + context.getString(R.string.line_road) + ": " + organizationDetailsByIdResponse.data.lineRoadHeadOffice;
            }
        }
        if (organizationDetailsByIdResponse.data.blockHeadOffice != null) {
            if (orgHOAddressHouseRoadBlock.isEmpty()) {
                orgHOAddressHouseRoadBlock = context.getString(R.string.block) + ": " + organizationDetailsByIdResponse.data.blockHeadOffice;
            } else {
                orgHOAddressHouseRoadBlock = orgHOAddressHouseRoadBlock + ", " + context.getString(R.string.block) + ": " + organizationDetailsByIdResponse.data.blockHeadOffice;
            }
        }
        if (organizationDetailsByIdResponse.data.mohollaAreaHeadOffice != null) {
            orgHOAddressAreaPS = context.getString(R.string.moholla_area) + ": " + organizationDetailsByIdResponse.data.mohollaAreaHeadOffice;
        }
        if (organizationDetailsByIdResponse.data.policeStationHeadOffice != null) {
            if (orgHOAddressAreaPS.isEmpty()) {
                orgHOAddressAreaPS = context.getString(R.string.police_station) + ": " + organizationDetailsByIdResponse.data.policeStationHeadOffice;
            } else {
                orgHOAddressAreaPS = orgHOAddressAreaPS + ", " + context.getString(R.string.police_station) + ": " + organizationDetailsByIdResponse.data.policeStationHeadOffice;
            }
        }
        if (organizationDetailsByIdResponse.data.postOfficeHeadOffice != null) {
            orgHOAddressPODistrict = context.getString(R.string.post_office) + ": " + organizationDetailsByIdResponse.data.postOfficeHeadOffice;
        }
        if (organizationDetailsByIdResponse.data.districtHeadOffice != null) {
            if (orgHOAddressPODistrict.isEmpty()) {
                orgHOAddressPODistrict = context.getString(R.string.district) + ": " + organizationDetailsByIdResponse.data.districtHeadOffice;
            } else {
                orgHOAddressPODistrict = orgHOAddressPODistrict + ", " + context.getString(R.string.district) + ": " + organizationDetailsByIdResponse.data.districtHeadOffice;
            }
        }
        if (organizationDetailsByIdResponse.data.phoneHeadOffice != null) {
            orgHOAddressPhone = context.getString(R.string.phone) + ": " + organizationDetailsByIdResponse.data.phoneHeadOffice;
        }
        // As with the organization's own address, the cell phone entry reuses the phone label.
        if (organizationDetailsByIdResponse.data.cellPhoneHeadOffice != null) {
            if (orgHOAddressPhone.isEmpty()) {
                orgHOAddressPhone = context.getString(R.string.phone) + ": " + organizationDetailsByIdResponse.data.cellPhoneHeadOffice;
            } else {
                orgHOAddressPhone = orgHOAddressPhone + ", " + context.getString(R.string.phone) + ": " + organizationDetailsByIdResponse.data.cellPhoneHeadOffice;
            }
        }


        // The result is built in the same order as the organization's own address:
        // house/road/block, area/police station, post office/district, then phone.
        String orgAddress = "";

        // Each non-empty part goes on its own line
        if (!orgHOAddressHouseRoadBlock.isEmpty()) {
            orgAddress = orgHOAddressHouseRoadBlock;
        }
        if (!orgHOAddressAreaPS.isEmpty()) {
            if (!orgAddress.isEmpty())
                orgAddress = orgAddress + "\n" + orgHOAddressAreaPS;
            else
                orgAddress = orgHOAddressAreaPS;
        }
        if (!orgHOAddressPODistrict.isEmpty()) {
            if (!orgAddress.isEmpty())
                orgAddress = orgAddress + "\n" + orgHOAddressPODistrict;
            else
                orgAddress = orgHOAddressPODistrict;
        }
        if (!orgHOAddressPhone.isEmpty()) {
            if (!orgAddress.isEmpty())
                orgAddress = orgAddress + "\n" + orgHOAddressPhone;
            else
                orgAddress = orgHOAddressPhone;
        }
        // This is "", not null, when every head-office field is null.
        return orgAddress;
    }

    /**
     * Builds a user's profile address from separate strings rather than a response object. It
     * gives up to six lines: userAddressVillage, the village DB result, house/road, block/area,
     * thana/post office, and postcode. Any argument except context may be null, and a null one is
     * dropped. The two village values are shown as given, with no label.
     */
    public static String processProfileAddress(Context context, String userAddressVillage, String userAddressVillageDbResult, String userAddressHouseNoDbResult,
                                               String userAddressRoadNoDbResult, String userAddressBlockDbResult,
                                               String userAddressAreaDbResult, String userAddressPSDbResult,
                                               String userAddressPODbResult, String userAddressPostcodeDbResult) {
        String userAddress;
        // Null becomes "" so the isEmpty() test further down can run on it without a
        // NullPointerException.
        if (userAddressVillage == null) {
            userAddressVillage = "";
        }

        String userDetailsAddressVillage = "";
        String userDetailsAddressHouseRoad = "";
        String userDetailsAddressBlockArea = "";
        String userDetailsAddressPSPO = "";
        String userDetailsAddressPostcode = "";

        // The village DB result is copied without a label. Nothing compares it with
        // userAddressVillage, so equal values appear on two lines.
        if (userAddressVillageDbResult != null) {
            userDetailsAddressVillage = userAddressVillageDbResult;
        }
        if (userAddressHouseNoDbResult != null) {
            userDetailsAddressHouseRoad = context.getString(R.string.user_house_no) + ": " + userAddressHouseNoDbResult;
        }
        if (userAddressRoadNoDbResult != null) {
            if (userDetailsAddressHouseRoad.isEmpty()) {
                userDetailsAddressHouseRoad = context.getString(R.string.user_road_no) + ": " + userAddressRoadNoDbResult;
            } else {
                userDetailsAddressHouseRoad = userDetailsAddressHouseRoad + ", " + context.getString(R.string.user_road_no) + ": " + userAddressRoadNoDbResult;
            }
        }
        // Block and area share a line, separate from house and road. The organization methods
        // group these differently, putting block with house and road.
        if (userAddressBlockDbResult != null) {
            userDetailsAddressBlockArea = context.getString(R.string.user_block) + ": " + userAddressBlockDbResult;
        }
        if (userAddressAreaDbResult != null) {
            if (userDetailsAddressBlockArea.isEmpty()) {
                userDetailsAddressBlockArea = context.getString(R.string.user_area) + ": " + userAddressAreaDbResult;
            } else {
                userDetailsAddressBlockArea = userDetailsAddressBlockArea + ", " + context.getString(R.string.user_area) + ": " + userAddressAreaDbResult;
            }
        }
        // Thana and post office are paired here, while the organization methods pair police
        // station with area and post office with district.
        if (userAddressPSDbResult != null) {
            userDetailsAddressPSPO = context.getString(R.string.user_thana) + ": " + userAddressPSDbResult;
        }
        if (userAddressPODbResult != null) {
            if (userDetailsAddressPSPO.isEmpty()) {
                userDetailsAddressPSPO = context.getString(R.string.user_post_office) + ": " + userAddressPODbResult;
            } else {
                userDetailsAddressPSPO = userDetailsAddressPSPO + ", " + context.getString(R.string.user_post_office) + ": " + userAddressPODbResult;
            }
        }
        // Postcode has no partner field, so its group is either empty or holds one entry.
        if (userAddressPostcodeDbResult != null) {
            userDetailsAddressPostcode = context.getString(R.string.user_postcode) + ": " + userAddressPostcodeDbResult;
        }

        // Each non-empty part goes on its own line
        if (!userAddressVillage.isEmpty()) {
            // userAddress is assigned on both branches, so it is definitely set before the appends
            // below.
            userAddress = userAddressVillage;
        } else {
            userAddress = "";
        }
        if (!userDetailsAddressVillage.isEmpty()) {
            if (!userAddress.isEmpty())
                userAddress = userAddress + "\n" + userDetailsAddressVillage;
            else
                userAddress = userDetailsAddressVillage;
        }
        if (!userDetailsAddressHouseRoad.isEmpty()) {
            if (!userAddress.isEmpty())
                userAddress = userAddress + "\n" + userDetailsAddressHouseRoad;
            else
                userAddress = userDetailsAddressHouseRoad;
        }

        if (!userDetailsAddressBlockArea.isEmpty()) {
            if (!userAddress.isEmpty())
                userAddress = userAddress + "\n" + userDetailsAddressBlockArea;
            else
                userAddress = userDetailsAddressBlockArea;
        }
        if (!userDetailsAddressPSPO.isEmpty()) {
            if (!userAddress.isEmpty())
                userAddress = userAddress + "\n" + userDetailsAddressPSPO;
            else
                userAddress = userDetailsAddressPSPO;
        }
        // Example: with only road "5" and postcode "1000" set, the result is "<user_road_no>:
        // 5\n<user_postcode>: 1000".
        if (!userDetailsAddressPostcode.isEmpty()) {
            if (!userAddress.isEmpty())
                userAddress = userAddress + "\n" + userDetailsAddressPostcode;
            else
                userAddress = userDetailsAddressPostcode;
        }
        // Never null. It is "" when both village values are null or empty and all other arguments
        // except context are null.
        return userAddress;
    }
}
