/*
 * Wraps a list of MemberMinimal entries in a serializable data field.
 */
package help.tdh.com.tdh.model.member;

import java.io.Serializable;
import java.util.List;

public class MemberListResponse implements Serializable {
    public List<MemberMinimal> data;
}
