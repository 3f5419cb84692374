package si.melnerix.aPATInterLayerLibrary.PadfBlocks.BaseStructureProject;

import si.melnerix.aPATInterLayerLibrary.PadfBlocks.BaseStructure.StructureObject;
import si.melnerix.aPATInterLayerLibrary.PadfBlocks.MeasurementStructure.StructureMeasurementObject;

public class StructureProjectHelpers {

    /**
     * Analyze the BaseStructureProject object when it is imported.
     * @param proj project to analyze
     * @return ERROR_MISSING_INSTRUMENTS if a measurement has no instrument, OK otherwise
     */
    public static ProjectParseStatus analyzeProject(BaseStructureProject proj) {

        // Check for null instruments in StructureMeasurements
        for (StructureObject so : proj.get_baseStructureList()) {
            for(StructureMeasurementObject smo : so.getStructureMeasurements()) {
                if(smo.getStructureInstrumentGuId() == null) {
                   return ProjectParseStatus.ERROR_MISSING_INSTRUMENTS;
                }
            }
        }
        return ProjectParseStatus.OK;
    }
}
