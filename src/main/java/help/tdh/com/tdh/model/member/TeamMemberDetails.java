/*
 * Member record for team views: contact fields, picture link and two free address lines.
 */
package help.tdh.com.tdh.model.member;

public class TeamMemberDetails {
    public Long id;
    public String name;
    public String mobile;
    public String email;
    public String profile_picture_url;
    public String address_line_1;
    public String address_line_2;
}
