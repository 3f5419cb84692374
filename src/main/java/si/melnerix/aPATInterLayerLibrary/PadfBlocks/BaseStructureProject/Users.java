/*
 * A list of users. getUser scans the list in order, compares each user's guid with the given
 * string, and returns a new User rather than null when nothing matches.
 */
package si.melnerix.aPATInterLayerLibrary.PadfBlocks.BaseStructureProject;

import java.util.ArrayList;

import org.xmlpull.v1.XmlSerializer;

public class Users extends ArrayList<User> {
    public Users() {}

    public boolean addUser(User u) {
        return this.add(u);
    }

    public User getUser(String userName) {
        for (User u : this) {
            if (u.getGuid().equals(userName))
                return u;
        }
        return new User();
    }

    public void ToXml(XmlSerializer serializer) {

    }
}
