package standin.instrument;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import app.measurement.MeasurementItem;
import app.measurement2.PatStep100;
import app.measurement.ResultDefinition;
import app.measurement.ScheduleRecord;
import checksum.HashUtil;
import instrument.InstrumentFamily;
import instrument.protocol.ChecksumProtocol;
import parser.ParseIssue;
import parser.ParseResult;
import parser.RecordParser;
import si.melnerix.aPATInterLayerLibrary.InterLayerBase;
import si.melnerix.aPATInterLayerLibrary.PadfBlocks.BaseCommon.DataValue;
import si.melnerix.aPATInterLayerLibrary.PadfBlocks.BaseStructure.StructureObject;
import si.melnerix.aPATInterLayerLibrary.PadfBlocks.InstrumentStructure.StructureInstrument;
import si.melnerix.aPATInterLayerLibrary.PadfBlocks.TranslatorSupport.TranslatedGeneralObject;
import si.melnerix.apat.StartTest;

/** The rules the app reads downloaded records and identification replies by, and their error results. */
@RunWith(RobolectricTestRunner.class)
public class RecordParsingTest {

    static String signed(String data) {
        return data + ";!" + HashUtil.hash(data);
    }

    /** A record as the instrument writes it: appliance, date, retest date and one function line. */
    static String record(MeasurementItem function) {
        StringBuilder values = new StringBuilder();
        for (int i = 0; i < 12; i++) {
            values.append(";1.00");
        }
        return signed("A;00000000030314100303002;J00B90;0;1;Kettle;A001;C7;0-10A1") + "\r"
                + signed("D;17;06;2025;13;55;00") + "\r"
                + signed("R;17;06;2026") + "\r"
                + signed("F;" + function.getMeasId() + ";" + function.getSubMeasId() + values) + "\r";
    }

    static final String IDENTIFICATION = "01: 86\r02: PAT tester\r03: 1.180\r04: 1.180\r05: 2.1\r06: ENGLISH\r"
            + "07: 12345678\r08: \r09: \r10: \r11: 05.03.2025\r13: \r14: \rSER\r";

    /** The instrument of the identification reply, as the shell records it on connect. */
    static StructureInstrument instrument() {
        List<ResultDefinition> instruments = new ArrayList<>();
        InterLayerBase.getTranslator(InstrumentFamily.PAT_FAMILY, "86").parseInstrument(IDENTIFICATION, instruments);
        return new StructureInstrument(instruments.get(0));
    }

    static ParseResult parse(List<MeasurementItem> definitions, String text, List<ScheduleRecord> records) {
        RecordParser parser = InterLayerBase.getTranslator(InstrumentFamily.PAT_FAMILY, "86");
        return parser.parseRecords(definitions, text, instrument(), records, new ArrayList<ParseIssue>(),
                new ArrayList<>());
    }

    @Test
    public void aSignedRecordBecomesAnApplianceWithItsMeasurement() throws Exception {
        StartTest.startApp();
        List<MeasurementItem> definitions = InterLayerBase.loadOldMeasurementObjects("DeltaPat");
        List<ScheduleRecord> records = new ArrayList<>();
        String text = record(definitions.get(0));

        assertEquals(ParseResult.NoError, parse(definitions, text, records));
        assertEquals(1, records.size());
        assertEquals(1, records.get(0).items.size());
        assertEquals(2025, records.get(0).startTime.getYear());
        assertEquals(2026, records.get(0).endTime.getYear());
        assertFalse(new ChecksumProtocol("").verifyChecksums("1", 3, text));
        StructureObject appliance = TranslatedGeneralObject.TranslateOldObject(null, records.get(0), instrument())
                .get_structureObject();
        assertEquals("Kettle", appliance.getName());
        assertEquals("A001", ((DataValue) appliance.getStructureParameters().getById(195).getValues().get(0)).getRawValue());
        assertEquals("C7", ((DataValue) appliance.getStructureParameters().getById(212).getValues().get(0)).getRawValue());

        // A record without its retest date line is still an appliance.
        records.clear();
        assertEquals(ParseResult.NoError, parse(definitions, text.replace(signed("R;17;06;2026") + "\r", ""), records));
        assertEquals("Kettle", TranslatedGeneralObject.TranslateOldObject(null, records.get(0), instrument())
                .get_structureObject().getName());
    }

    @Test
    public void aTouchCurrentStepIsReadFromItsSemicolonFields() throws Exception {
        StartTest.startApp();
        PatStep100 touch = new PatStep100("1;156;0;2;0.12m;0.10m", 100);
        touch.parseMeasurement();

        assertTrue(touch.getResultsSummary(), touch.getResultsSummary().startsWith("|0.12|m\n|0.10|m\n$Fail"));
    }

    @Test
    public void brokenRecordsGiveTheirParseResultAndAddNothing() throws Exception {
        StartTest.startApp();
        List<MeasurementItem> definitions = InterLayerBase.loadOldMeasurementObjects("DeltaPat");
        List<ScheduleRecord> records = new ArrayList<>();
        String tampered = record(definitions.get(0)).replace("Kettle", "Kettlf");

        assertEquals(ParseResult.ParsingCrcError, parse(definitions, tampered, records));
        assertTrue(new ChecksumProtocol("").verifyChecksums("1", 3, tampered));
        assertEquals(ParseResult.ToShortLine, parse(definitions, "A;", records));
        assertEquals(ParseResult.EmptyLine, parse(definitions, "\r\n\r", records));
        assertEquals(ParseResult.EmptySchemaFile, parse(new ArrayList<>(), record(definitions.get(0)), records));
        assertEquals(ParseResult.ParsingUnknownException, parse(definitions, "A;1;2;3\r", records));
        assertTrue(records.isEmpty());

        assertEquals(ParseResult.NoError, parse(definitions, signed("A;0;J;0;1;Kettle;A001;C7;x") + "\r"
                + signed("F;9999;9999;1.00") + "\r", records));
        assertEquals(0, records.get(0).items.size());
    }

    @Test
    public void identificationRepliesOfBothFamiliesAreReadOrRefused() throws Exception {
        StartTest.startApp();
        List<ResultDefinition> instruments = new ArrayList<>();
        RecordParser checksumFamily = InterLayerBase.getTranslator(InstrumentFamily.PAT_FAMILY, "86");
        RecordParser sigmaFamily = InterLayerBase.getTranslator(InstrumentFamily.PAT_FAMILY, "22");

        assertEquals(ParseResult.NoError, checksumFamily.parseInstrument(IDENTIFICATION, instruments));
        assertEquals("12345678", instruments.get(0).getComment());
        assertEquals(ParseResult.ParsingInstrumentError,
                checksumFamily.parseInstrument("01: 86\r02: PAT tester\rSER\r", instruments));
        assertEquals(ParseResult.NoError, sigmaFamily.parseInstrument(
                "SWH\u0000\u0030\u0016\u0000Tester S\u00002.20\u00001.1\u000087654321\u000001.01.2026\u0000Lab\u0000"
                        + "ENGLISH\u0000\u0000", instruments));
        assertEquals("87654321", instruments.get(2).getComment());
        assertEquals(ParseResult.ParsingInstrumentError,
                sigmaFamily.parseInstrument("SWH\u0000\u0005\u0016\u0000Tester S\u0000", instruments));
    }
}
