/*
 * Pairs an int id with a name and sets both at construction.
 */
package help.tdh.com.tdh.model.organization;

public class OrganizationItem {
    public int id;
    public String name;

    public OrganizationItem(int id, String name) {
        this.id = id;
        this.name = name;
    }
}
