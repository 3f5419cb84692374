/*
 * Project metadata held as public string fields. The constructor sets every field to an empty
 * string, so none is null until a caller assigns null. Fields are read and written directly,
 * without accessors.
 */
package si.melnerix.aPATInterLayerLibrary.PadfBlocks.BaseStructureProject;

public class PadfProjectInfo {
	public String RegionId;
	public String ChildRegionId;
	public String FileCreator;
	public String AssemblyVersion;
	public String FileOwner;
	public String DatabaseVersion;
	public String LastUsedDatabaseVersion;
	public String LastSavedDate;

	public String projectName;
	public String LocationInfo;

	public String Version;

	public PadfProjectInfo() {
		RegionId = "";
		ChildRegionId = "";
		FileCreator = "";
		AssemblyVersion = "";
		FileOwner = "";
		DatabaseVersion = "";
		LastUsedDatabaseVersion = "";
		LastSavedDate = "";

		projectName = "";
		LocationInfo = "";

		Version = "";
	}
}
