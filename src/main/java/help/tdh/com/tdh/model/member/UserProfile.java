/*
 * User account record whose nested MemberDetails object carries the extended personal and address
 * data.
 */
package help.tdh.com.tdh.model.member;

public class UserProfile {
    public Long id;
    public String name;
    public String mobile;
    public String email;
    public Long userTypeId;
    public String status;
    public String createdAt;
    public String updatedAt;
    public MemberDetails profile;
}
