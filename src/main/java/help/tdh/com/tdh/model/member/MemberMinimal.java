/*
 * Short member record with id, name, mobile, email and picture link.
 */
package help.tdh.com.tdh.model.member;

public class MemberMinimal {
    public Long id;
    public String name;
    public String mobile;
    public String email;
    public String profilePictureUrl;
}
