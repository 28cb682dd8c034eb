/*
 * Wraps one UserProfile in a serializable data field.
 */
package help.tdh.com.tdh.model.member;

import java.io.Serializable;

public class GetUserProfileResponse implements Serializable {
    public UserProfile data;
}
