/*
 * Wraps one CMProfile in a serializable data field.
 */
package help.tdh.com.tdh.model.member;

import java.io.Serializable;

public class GetCMProfileResponse implements Serializable {
    public CMProfile data;
}
