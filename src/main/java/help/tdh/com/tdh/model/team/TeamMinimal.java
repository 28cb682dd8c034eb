/*
 * Team summary with id and name and the id, mobile and name of its lead and its mentor.
 */
package help.tdh.com.tdh.model.team;

public class TeamMinimal {
    public Long id;
    public String name;
    public Long teamLeadId;
    public String teamLeadMobile;
    public String teamLeadName;
    public Long mentorId;
    public String mentorMobile;
    public String mentorName;
}
