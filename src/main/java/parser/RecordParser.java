package parser;

import java.util.List;
import java.util.Map;

import app.measurement.MeasurementItem;
import app.measurement.ResultDefinition;
import app.measurement.ScheduleRecord;
import app.measurement.ValueProvider;

import database.TestCodesDatabase;

import si.melnerix.aPATInterLayerLibrary.BaseBlocks.SmartHelpers.Tuple;
import si.melnerix.aPATInterLayerLibrary.PadfBlocks.BaseStructure.StructureObject;
import si.melnerix.aPATInterLayerLibrary.PadfBlocks.InstrumentStructure.StructureInstrument;

/**
 * Translates the raw data of one instrument family: the identification reply, the downloaded
 * records, and back from a project object to the raw export lines.
 */
public interface RecordParser {

    /**
     * Reads the identification reply of the instrument and adds its definition to instruments.
     */
    ParseResult parseInstrument(String memoField, List<ResultDefinition> instruments);

    /**
     * Reads the downloaded records into scheduleRecords. Problems of single records go to
     * parseIssues.
     */
    ParseResult parseRecords(List<MeasurementItem> functionDefinitions, String oldRawString, StructureInstrument instrument, List<ScheduleRecord> scheduleRecords, List<ParseIssue> parseIssues, List<ValueProvider<List<Tuple<List<TestCodesDatabase.TestCodeTableRow>, List<TestCodesDatabase.TestCodeTableRow>>>>> testCodeProviders);

    /**
     * Builds the raw export text of a project object.
     */
    String buildObjectExport(Map<String, StructureInstrument> availableInstruments, StructureObject structureObject);
}
