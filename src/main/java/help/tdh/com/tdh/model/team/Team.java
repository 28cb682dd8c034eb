/*
 * Team record with id, name, status, lead id and mobile, and a password field.
 */
package help.tdh.com.tdh.model.team;

public class Team {
    public Long id;
    public String name;
    public String status;
    public Long teamLeadId;
    public String teamLeadMobile;
    public String password;
}
