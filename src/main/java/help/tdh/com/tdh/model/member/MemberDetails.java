/*
 * Holds a member's extended personal details: picture link, parent names, birth date and address
 * parts from house number up to country and postal code. All of these are strings in snake_case,
 * including the date.
 */
package help.tdh.com.tdh.model.member;

public class MemberDetails {
    public String profile_picture_url;
    public String father_name;
    public String mother_name;
    public String date_of_birth;
    public String house_no;
    public String moholla_area;
    public String line_road;
    public String post_office;
    public String police_station;
    public String district;
    public String block;
    public String country;
    public String postal_code;
    public String address_line_1;
    public String address_line_2;
}
