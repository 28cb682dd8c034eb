/*
 * Wraps a list of TeamMinimal entries in its data field.
 */
package help.tdh.com.tdh.model.team;

import java.util.List;

public class GetAllTeamsResponse {
    public List<TeamMinimal> data;
}
