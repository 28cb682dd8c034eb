/*
 * Request body with the old password and the new one entered twice.
 */
package help.tdh.com.tdh.model.team;

import java.io.Serializable;

public class ChangePasswordRequest implements Serializable {
    public String oldPassword;
    public String newPassword;
    public String confirmPassword;
}
