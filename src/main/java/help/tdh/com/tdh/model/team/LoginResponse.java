/*
 * Holds the token type, access and refresh tokens, role and expiry returned by login.
 */
package help.tdh.com.tdh.model.team;

import java.io.Serializable;

public class LoginResponse implements Serializable {
    public String tokenType;
    public String accessToken;
    public String refreshToken;
    public String role;
    public Long expiresIn;
}
