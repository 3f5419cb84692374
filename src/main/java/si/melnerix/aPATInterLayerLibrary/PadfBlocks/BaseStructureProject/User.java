package si.melnerix.aPATInterLayerLibrary.PadfBlocks.BaseStructureProject;

/**
 * A project user, found in Users by its guid. A new User has an empty guid.
 */
public class User {
	private String guid;

	public User() {
		guid = "";
	}

	public String getGuid() {
		return guid;
	}
}
