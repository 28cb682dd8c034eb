/*
 * Wraps one TeamMemberDetails in a serializable data field.
 */
package help.tdh.com.tdh.model.member;

import java.io.Serializable;

public class TeamMemberDetailsResponse implements Serializable {
    public TeamMemberDetails data;
}
