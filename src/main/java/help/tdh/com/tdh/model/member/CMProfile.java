/*
 * Plain holder for a profile record with id, name, mobile, email and status.
 */
package help.tdh.com.tdh.model.member;

public class CMProfile {
    public Long id;
    public String name;
    public String mobile;
    public String email;
    public String status;
}
