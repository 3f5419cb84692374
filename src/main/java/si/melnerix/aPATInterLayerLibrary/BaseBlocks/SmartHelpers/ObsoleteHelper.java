/*
 * Decides whether a four-part dotted version string counts as obsolete against a current version,
 * comparing only the first number of each.
 */
package si.melnerix.aPATInterLayerLibrary.BaseBlocks.SmartHelpers;

public class ObsoleteHelper {

    /**
     * Both strings must split on dots into exactly four parts, or WrongVersionFormatException is
     * thrown; parts after the first are counted but never parsed.
     */
    public static boolean IsObsolete(String fromVersion, String currentVersion) throws WrongVersionFormatException {

        if ("1.0.0.0".equals(fromVersion)) // 1.0.0.0 is always obsolete
            return true;


        int[] interLayerVersion = new int[4];
        String[] interLayerVerSplit = fromVersion.split("\\.");
        if (interLayerVerSplit.length != 4)
            throw new WrongVersionFormatException("Format of fromVersion string is wrong: " + fromVersion);

        int[] interLayerVersionCurrent = new int[4];
        String[] interLayerCurrentVerSplit = currentVersion.split("\\.");
        if (interLayerCurrentVerSplit.length != 4)
            throw new WrongVersionFormatException("Format of currentInterlayerVersion string is wrong: " + currentVersion);


        interLayerVersion[0] = Integer.parseInt(interLayerVerSplit[0]);
        try {
            interLayerVersionCurrent[0] = Integer.parseInt(interLayerCurrentVerSplit[0]);
        } catch (NumberFormatException ex) {
            throw new WrongVersionFormatException("Format of interlayer version string is wrong: " + currentVersion + "," + fromVersion);
        }

        return interLayerVersion[0] <= interLayerVersionCurrent[0];
    }
}
