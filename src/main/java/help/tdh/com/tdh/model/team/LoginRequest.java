/*
 * Request body carrying a mobile number and a password.
 */
package help.tdh.com.tdh.model.team;

public class LoginRequest {
    public String mobile;
    public String password;
}
