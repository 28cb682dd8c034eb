/*
 * Request body that pairs a member id with a profile_picture string.
 */
package help.tdh.com.tdh.model.member;

public class UpdateMemberImageRequest {
    public Long id;
    public String profile_picture;
}
