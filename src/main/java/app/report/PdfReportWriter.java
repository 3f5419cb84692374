/*
 * Builds an A4 PDF test report. writeReport removes any existing file at the target path and calls
 * writePdfReport. writePdfReport loads the fonts and draws a header block: a caption bar, a
 * company/user/date/location form and one form per distinct instrument. Each StructureObject then
 * appends its rows through toPDF2 to one shared list of three-cell rows, and the row helpers here
 * build those rows. The list becomes a Table that writePages spreads over as many pages as needed
 * before closing the document. The static boldFont is assigned in writePdfReport and read by
 * addParameterRows, so that helper needs a report to have been started first.
 */
package app.report;

import android.content.Context;

import company.CompanyForm;

import com.pdfjet.Cell;
import com.pdfjet.Font;
import com.pdfjet.CoreFont;
import com.pdfjet.Box;
import com.pdfjet.Form;
import com.pdfjet.Table;
import com.pdfjet.Field;
import com.pdfjet.TextLine;
import com.pdfjet.Page;
import com.pdfjet.A4;
import com.pdfjet.PDF;

import autotest.AutotestEntries;

import storage.StorageUtils;

import logging.AppLogger;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import si.melnerix.aPATInterLayerLibrary.PadfBlocks.BaseCommon.BaseStructureValueWithUnit;
import si.melnerix.aPATInterLayerLibrary.PadfBlocks.BaseCommon.DataValue;
import si.melnerix.aPATInterLayerLibrary.PadfBlocks.BaseCommon.StatusEnum;
import si.melnerix.aPATInterLayerLibrary.PadfBlocks.BaseStructure.StructureObject;
import si.melnerix.aPATInterLayerLibrary.PadfBlocks.BaseStructure.StructureObjects;
import si.melnerix.aPATInterLayerLibrary.PadfBlocks.BaseStructure.StructureParameter;
import si.melnerix.aPATInterLayerLibrary.PadfBlocks.BaseStructure.StructureParameters;
import si.melnerix.aPATInterLayerLibrary.PadfBlocks.BaseStructureProject.PadfProjectInfo;
import si.melnerix.aPATInterLayerLibrary.PadfBlocks.BaseStructureProject.Users;
import si.melnerix.aPATInterLayerLibrary.PadfBlocks.InstrumentStructure.StructureInstrument;
import si.melnerix.aPATInterLayerLibrary.PadfBlocks.MeasurementStructure.StructureMeasurementLimit;
import si.melnerix.aPATInterLayerLibrary.PadfBlocks.MeasurementStructure.StructureMeasurementObject;
import si.melnerix.aPATInterLayerLibrary.PadfBlocks.MeasurementStructure.StructureMeasurementParameter;
import si.melnerix.aPATInterLayerLibrary.PadfBlocks.MeasurementStructure.StructureMeasurementResult;
import si.melnerix.aPATInterLayerLibrary.R;

/**
 * All members are static, so the class is used without creating instances.
 */
public abstract class PdfReportWriter {

    public static Map valueMap = new HashMap();
    /**
     * When true, writePdfReport logs the absolute path of the file it wrote.
     */
    public static boolean debugEnabled = false;
    /**
     * Helvetica bold font of the document most recently started by writePdfReport. It stays null
     * until the first report and afterwards refers to the latest document.
     */
    public static Font boldFont = null;


    /**
     * A failed delete is only logged, and writing still goes ahead. Returns true whenever no
     * exception escapes, even when writePdfReport returns false because objects is null.
     */
    public static boolean writeReport(File file, StructureObjects objects, PadfProjectInfo projectInfo, Users users, List instruments, Context context, CompanyForm companyForm, Map strings) throws Exception {

        if (StorageUtils.exists(file)) {
            if (!StorageUtils.delete(file)) {
                AppLogger.getInstance().error("writeSimplePdf: Error deleting file ");
            }
        }
        Thread.sleep(100L);

        writePdfReport(file, objects, projectInfo, users, instruments, context, companyForm, strings);

        Thread.sleep(100L);

        return true;
    }

   /**
    * Returns false before the file is opened when objects is null; otherwise it creates or
    * truncates the file and returns true after the table is written. The finally block closes the
    * file stream even when font loading or drawing throws.
    */
   public static boolean writePdfReport(File file, StructureObjects objects, PadfProjectInfo projectInfo, Users users, List instruments, Context context, CompanyForm companyForm, Map strings) throws Exception {

        if (objects == null) return false;

        FileOutputStream fos = new FileOutputStream(file);
        try {
        PDF doc = new PDF( new BufferedOutputStream(fos) , 3);

        // First page only; writePages adds the following pages as the table overflows.
        Page cc = new Page(doc, A4.PORTRAIT);

        // fonts
        InputStream is=context.getAssets().open("DejaVuSans.ttf.stream");
        // The same font asset is loaded once per Font object, because setSize changes the object
        // and each use needs its own size.
        Font fontCaptionName = new Font(doc, is, Font.STREAM);
        fontCaptionName.setSize(8);


        InputStream stream = context.getAssets().open("DejaVuSans.ttf.stream");
        Font fontPName = new Font(doc, stream, Font.STREAM);
        fontPName.setSize(10);


        boldFont = new Font(doc, CoreFont.HELVETICA_BOLD);
        fontPName.setSize(9);

        InputStream stream1 = context.getAssets().open("DejaVuSans.ttf.stream");
        Font fontPValue = new Font(doc, stream1, Font.STREAM);
        fontPValue.setSize(9);


        // Returns the y coordinate just below the last instrument form. The table is placed 20
        // below that point.
        float y = drawReportHeader(doc, cc, projectInfo, instruments, companyForm, context, fontCaptionName, fontCaptionName, fontPValue);

        // empty table
        Table table = new Table();

        // Shared row list: every StructureObject appends three-cell rows here, and the list
        // becomes the table data.
        List<List<Cell>> records = new ArrayList<List<Cell>>();

        int i = 0;
        // i is each object's zero-based position in the collection and is passed to toPDF2.
        for (Object object : objects) {
            ((StructureObject) object).toPDF2(i, records, fontCaptionName, fontPName, fontCaptionName, context, strings);
            i++;
        }

        List<Cell> row;

        // A closing row of three empty cells, matching the three-column layout of every other row.
        row = new ArrayList<Cell>();
        Cell pdfCell = new Cell(fontCaptionName,"");
        Cell z = new Cell(fontCaptionName,"");
        Cell x = new Cell(fontCaptionName,"");

        row.add(pdfCell);
        row.add(z);
        row.add(x);


        records.add(row);
        // The 0 means no rows are treated as header rows to repeat on following pages.
        table.setData(records, 0);

        table.setCellBordersWidth(0.2f);

        // place the table below the header
        table.setPosition(30, y + 20);

        // Column widths are fractions of the page width. On a portrait A4 page 595 points wide
        // they come to 29.75, 386.75 and 119, which is 535.5 in total, starting at x = 30.
        float width = cc.getWidth();
        table.setColumnWidth(0, 0.05f *width);
        table.setColumnWidth(1, 0.65f *width);
        table.setColumnWidth(2, 0.2f *width);
        writePages(doc, table, cc);
        if (debugEnabled) AppLogger.getInstance().debug("Wrote: " + file.getAbsolutePath());

        return true;
        } finally {
            fos.close();
        }
    }


    /**
     * Each pass draws as many rows as fit on the current page. While rows remain, a new portrait
     * page is created and drawing resumes at (30, 30). The PDF is closed at the end, so nothing
     * may be drawn on doc after this returns.
     */
    public static void writePages(PDF doc, Table table, Page c) throws Exception {
        while (true) {
            // draw the table on the current page
            table.drawOn(c);

            // done?
            if (!table.hasMoreData()) {
                break;
            }
            // create a new page with the same settings as the first page
            c = new Page(doc, A4.PORTRAIT);

            // continue the table at the top of the new page
            table.setPosition(30, 30);
        }

        // finish document
        doc.close();

    }

    public static float drawReportHeader(PDF doc, Page cc, PadfProjectInfo projectInfo, List instruments, CompanyForm companyForm, Context context, Font fontCaptionName, Font fontPName, Font fontPValue) throws Exception {
        float y = 30;
        float x = 20;

        // Caption bar holding the report caption and the project name, drawn at the starting
        // coordinates.
        drawHeaderBar(fontPValue, cc, PdfStrings.sanitize(context.getString(R.string.report_caption) + ":" + projectInfo.projectName), x, y);


        float boxHeightPX = 0;
        // The company form starts 10 below the caption bar coordinate, at y = 40.
        y = y + 10;
        x = 20;

        float boxWidth = cc.getWidth();


        // The report date is the current time, formatted for the default locale with a short date
        // and a medium time.
        DateFormat df = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM);
        Date date = new Date();
        String dateTimeStr = df.format(date);


        List records2 = new ArrayList();
        records2.add(new Field(0, new String[] {PdfStrings.sanitize(context.getString(R.string.report_company)), PdfStrings.sanitize(companyForm.getCompanyName())}));
        records2.add(new Field(0, new String[]{PdfStrings.sanitize(context.getString(R.string.report_user)), PdfStrings.sanitize(companyForm.getUser())}));
        // The date field gets an x offset of half the page width instead of 0, so it is set apart
        // from the left-aligned fields.
        records2.add(new Field(boxWidth / 2, new String[]{PdfStrings.sanitize(context.getString(R.string.report_date)), dateTimeStr}));
        records2.add(new Field(0, new String[]{PdfStrings.sanitize(context.getString(R.string.report_location)), PdfStrings.sanitize(companyForm.getLocation())}));

        // Reserves 13 per field to match setRowHeight(13); four fields give 52.
        boxHeightPX += (records2.size() * 13);

        Form st = new Form(records2).setLabelFont(fontCaptionName).setValueFont(fontPName);

        st.setLocation(x + 10, y).setRowLength(boxWidth * 0.9f).setRowHeight(13).drawOn(cc);

        // The instruments section starts 20 below the form: 40 + 52 + 20 = 112.
        float startingY = y + boxHeightPX + 20;


        // A null instrument list is treated as empty, so the section heading is still drawn.
        if (instruments == null) instruments = new ArrayList(0);
        startingY = drawInstrumentsSection(doc, cc, instruments, context, x, startingY, fontCaptionName, fontPName, fontPValue);

        return startingY;
    }

    /**
     * Draws a heading bar, then one three-field form per distinct instrument serial number, and
     * returns the y below the last form.
     */
    public static float drawInstrumentsSection(PDF doc, Page cc, List instruments, Context context, float x, float startingY, Font fontCaptionName, Font fontPName, Font fontPValue) throws Exception {
        float boxHeightPX;
        float boxWidth;
        //Draw instruments header
        drawHeaderBar(fontPValue, cc, PdfStrings.sanitize(context.getString(R.string.report_instrument_used)), startingY + 15, 30);

        // Forms start 35 below the incoming y, below the heading bar drawn 15 below it.
        startingY += 35;

        for (Object objInstrument : distinctInstruments(instruments)) {

            boxHeightPX = 0;
            StructureInstrument instrument = (StructureInstrument) objInstrument;

            // Only the first three label/value pairs are used. The list needs at least three
            // entries, or get throws IndexOutOfBoundsException.
            ArrayList<String[]> labelValues = instrument.toFormArray(context);

            boxWidth = cc.getWidth();
            List records2 = new ArrayList();

            records2.add(new Field(0, labelValues.get(0)));
            records2.add(new Field(0, labelValues.get(1)));
            records2.add(new Field(boxWidth / 2, labelValues.get(2))); // field 2 goes aside

            // Each instrument block advances y by (3 + 2) × 13 = 65, leaving two empty row heights
            // below the three fields.
            boxHeightPX += (records2.size() + 2) * 13;

            Form st = new Form(records2).setLabelFont(fontCaptionName).setValueFont(fontPName);
            st.setLocation(30, startingY).setRowLength(boxWidth * 0.9f).setRowHeight(13).drawOn(cc);

            float v = startingY + boxHeightPX;
            startingY = v;

        }
        return startingY;
    }



    /**
     * True for base object ids 0 to 3. addMeasurementObjectRows leaves such parameters out of the
     * joined parameters line.
     */
    public static boolean isCommonBaseParameter(StructureMeasurementParameter param) {
        return ((param.getBaseObjectId() == 0)
                || (param.getBaseObjectId() == 1)
                || (param.getBaseObjectId() == 2)
                || (param.getBaseObjectId() == 3));

    }

    /**
     * Appends one row: an empty left cell, the comment caption followed by the comment in the
     * middle cell, and an empty right cell.
     */
    public static void addCommentRows(List rows, Font fontTitle, Font fontValue, String comment, Context context) {
        List row = new ArrayList(3);
        Cell cell;

        // Name
        cell = new Cell(fontTitle);
        cell.setPadding(0f);
        cell.setBorder(65536,false);
        cell.setBorder(524288,true);
        cell.setBorder(131072, true);
        row.add(cell);

        // Caption
        cell = new Cell(fontTitle, PdfStrings.sanitize(context.getString(R.string.report_comment_caption)) + " " + PdfStrings.sanitize(comment));
        cell.setBgColor(0xADFF2F);
        cell.setPadding(0f);
        cell.setBorder(524288, true);
        cell.setBorder(131072, true);
        row.add(cell);

        // Value
        cell = new Cell(fontValue, "");
        cell.setPadding(0f);
        cell.setBorder(131072, false);
        row.add(cell);
        rows.add(row);

    }

    /**
     * Ok and Fail map to fixed colours. Cancel, No_Result, NotSet and PassConditional return the
     * caller's colour, and any other value returns 0. addObjectHeaderRows passes 0, so there only
     * Ok and Fail get a distinct text colour.
     */
    public static int getStatusColor(StatusEnum status, int color) {
        switch (status) {
            case Ok:
                return 0x008000;
            case Fail:
                return 0xFF0000;
            case Cancel:
            case No_Result:
            case NotSet:
            case PassConditional:
                return color;
            default:
                return 0;

        }

    }

    /**
     * Appends rows in a fixed order: the object header, an optional comment row, the results
     * heading, then one row per value of each result, each result limit, each sub-result value and
     * each sub-limit. Last come the parameters heading and one row joining the set, non-common
     * parameters. The instrument caption passed to the header is the "instrument used" string.
     */
    public static void addMeasurementObjectRows(List rows, Font fontTitle, Font fontValue, Context context, StructureMeasurementObject smo, Map strings) {
        String obpn;
        String obpv;
        // Two-space prefix that indents limit rows relative to the result rows.
        String nbsp = "  ";


        addObjectHeaderRows(rows, fontTitle, fontValue, smo, PdfStrings.sanitize(context.getString(R.string.report_instrument_used)), strings);
        if (smo.getComment() != null && !smo.getComment().isEmpty()) {
            addCommentRows(rows, fontTitle, fontValue, smo.getComment(), context);
        }

        addSectionHeading(rows, fontTitle, fontValue, PdfStrings.sanitize(context.getString(R.string.report_results_caption)));
        // Realni rezultati
        for (StructureMeasurementResult smr : smo.getMeasurementResults()) {
            List<BaseStructureValueWithUnit> vl = smr.getValuesListWithUnit();
            for (BaseStructureValueWithUnit vwu: vl) {
                addSimpleRow(rows, fontTitle, fontValue, new Cell(fontTitle, PdfStrings.sanitize(smr.getBaseObject().getCaption()) + " : " + vwu.getValueUnitForView()), false, null, 10f);
            }
        }

        // Limiti realnih rezultatov
        for (StructureMeasurementLimit sml : smo.getResultLimits()) {
            obpn =  PdfStrings.sanitize(sml.getBaseObject().getCaption());
            // A limit shows its first value: the formatted value with unit if there is one,
            // otherwise the raw value. With no values the row reads like "Caption : ".
            if (sml.getValues().size() > 0) {
                obpv = (((DataValue)sml.getValues().get(0)).getValueWithUnit() != null
                        ? ((DataValue)sml.getValues().get(0)).getValueWithUnit().getValueUnitForView() : ((DataValue)sml.getValues().get(0)).getRawValue() );
            } else {
                obpv = "";
            }
            addSimpleRow(rows, fontTitle, fontValue, new Cell(fontTitle, nbsp + obpn  + " : " + obpv), false, null, 10f);
        }

        // sub-measurement results
        for (StructureMeasurementResult smr : smo.getSubMeasurementResults()) {
              List<BaseStructureValueWithUnit> vl = smr.getValuesListWithUnit();
              for (BaseStructureValueWithUnit vwu: vl) {
                 addSimpleRow(rows, fontTitle, fontValue, new Cell(fontTitle, PdfStrings.sanitize(smr.getBaseObject().getCaption()) + " : " + vwu.getValueUnitForView()), false, null, 10f);
              }
            }

        // sub-result limits
        for (StructureMeasurementLimit sml : smo.getSubResultLimits()) {
              obpn =   PdfStrings.sanitize(sml.getBaseObject().getCaption());
              // Same first-value rule as for the result limits above.
              if (sml.getValues().size() > 0) {
                 obpv = (((DataValue)sml.getValues().get(0)).getValueWithUnit() != null
                       ? ((DataValue)sml.getValues().get(0)).getValueWithUnit().getValueUnitForView() : ((DataValue)sml.getValues().get(0)).getRawValue() );
     } else {
              obpv = "";
     }
              addSimpleRow(rows, fontTitle, fontValue, new Cell(fontTitle, nbsp + obpn  + " : " + obpv), false, null, 10f);
           }

        // Parametri
        addSectionHeading(rows, fontTitle, fontValue,  PdfStrings.sanitize(context.getString(R.string.report_params_caption)));

        // Every qualifying parameter is appended as "caption : value | ", so the text always ends
        // with the separator.
        StringBuilder paramSb = new StringBuilder();
        for (StructureMeasurementParameter smp : smo.getMeasurementParameters()) {
            // An exception on one parameter is logged and that parameter is skipped, so the others
            // are still listed.
            try {

                if (smp.isSet() && !isCommonBaseParameter(smp)) {
                    paramSb.append(PdfStrings.sanitize(smp.getBaseObject().getCaption()) + " : " + smp.getValue() + " | ");
                }
            } catch (Exception ex){
                AppLogger.getInstance().error("toPDF2: Error in parameters section " + smp.getBaseObject().getName());
            }
        }

        String parametersString = paramSb.toString();
        // The row is added only when at least one parameter qualified.
        if(parametersString.isEmpty() == false)
            addKeyValueRow(rows, fontTitle, fontValue,  new WrappedTextItem(fontTitle, parametersString, 100), false, null, 10f);
    }




    /**
     * Adds the object's title row: an empty left cell, the caption followed by the value of
     * parameter id 1, and the uppercased status in the right cell. When the object has an
     * instrument, a detail row with the instrument serial number follows.
     */
    public static void addObjectHeaderRows(List rows, Font fontTitle, Font fontValue, StructureMeasurementObject smo, String instrumentCaption, Map strings) {
        List row;

        Cell pName;
        // Parameter id 1 supplies the name shown after the caption; when it is absent the name is
        // empty.
        StructureMeasurementParameter pnt = smo.getMeasurementParameters().getById(1);
        String nameParameterValue = "";
        if (pnt != null) {
            nameParameterValue = (pnt.getValue()).toString();
        }
        pName = new Cell(fontTitle, nameParameterValue);
        pName.setPadding(0f);
        pName.setBgColor(0xADD8E6);
        pName.setBorder(65536, false);

        // Ten spaces separate the caption from the name value within the single middle cell.
        Cell cRow = new Cell(fontTitle, PdfStrings.sanitize(smo.getBaseObject().getCaption()) + "          " + nameParameterValue);
        cRow.setBgColor(0xADD8E6);
        cRow.setPadding(0f);


        // Create row
        row = new ArrayList(3);

        Cell cell;
        cell = new Cell(fontTitle);
        cell.setPadding(0f);
        cell.setBorder(524288, false);
        cell.setBorder(131072, false);
        row.add(cell);

        cRow.setBorder(524288, false);
        cRow.setBorder(131072, true);
        row.add(cRow);

        // Status
        StatusEnum status = smo.getStatus();
        // The status text comes from the strings map and is uppercased. Its colour comes from
        // getStatusColor with a default of 0.
        cell = new Cell(fontValue, status.getStatusString(strings).toUpperCase());
        cell.setPadding(0f);
        cell.setFgColor(getStatusColor(status, 0));
        cell.setBgColor(0xADD8E6);
        cell.setTextAlignment(1048576);
        cell.setBorder(131072, false);
        row.add(cell);
        rows.add(row);

        // Objects without an instrument end after the title row.
        if (smo.getStructureInstrument() == null)
            return;
        pName = new Cell(fontTitle, instrumentCaption + " : " + smo.getStructureInstrument().getSerialNumber());
        pName.setPadding(0f);
        pName.setBgColor(0xADD8E6);
        pName.setBorder(65536, false);
        // Passes lastRow true and a non-null empty unit, so the right cell is shaded and
        // right-aligned.
        addDetailRow(rows, fontTitle, fontValue, pName, true, "", 0);
    }

    /**
     * Reads the parameters with ids 195, 212, 257 and 255, taking each one's first raw value
     * trimmed. Any failure while reading falls back to empty text. Appends four bold rows in the
     * order serial, custom 1, inventory, custom 2, using the static boldFont.
     */
    public static void addParameterRows(List rows, StructureParameters parameters, AutotestEntries entries) {
        StructureParameter serialNumberParameter = parameters.getById(195);

        StructureParameter customParameter1Parameter = parameters.getById(212);
        StructureParameter customParameter2Parameter = parameters.getById(257);
        StructureParameter inventoryNumberParameter = parameters.getById(255);

        String serialNumber = "";
        try {
            serialNumber = ((DataValue) serialNumberParameter.getValues().get(0)).getRawValue().trim();
        } catch (Exception e) {
        }

        String customParameter1 = "";
        try {
            customParameter1 = ((DataValue) customParameter1Parameter.getValues().get(0)).getRawValue().trim();
        } catch (Exception e) {
        }

        String customParameter2 = "";
        try {
            customParameter2 = ((DataValue) customParameter2Parameter.getValues().get(0)).getRawValue().trim();
        } catch (Exception e) {
        }

        String inventoryNumber = "";
        try {
            inventoryNumber = ((DataValue) inventoryNumberParameter.getValues().get(0)).getRawValue().trim();
        } catch (Exception e) {
        }

        // You take value from entries (autotest)
        if (entries != null) {
            inventoryNumber = entries.inventoryNumber;
        }

        Cell z = new Cell(boldFont, PdfStrings.sanitize(serialNumberParameter.getBaseObject().getCaption()) + ": " + PdfStrings.sanitize(serialNumber));
        addTextRow(rows, boldFont, boldFont, z , false, null, 10f);

        z = new Cell(boldFont, PdfStrings.sanitize(customParameter1Parameter.getBaseObject().getCaption()) + ": " + PdfStrings.sanitize(customParameter1));
        addTextRow(rows, boldFont, boldFont, z , false, null, 10f);

        z = new Cell(boldFont, PdfStrings.sanitize(inventoryNumberParameter.getBaseObject().getCaption()) + ": " + PdfStrings.sanitize(inventoryNumber));
        addTextRow(rows, boldFont, boldFont, z , false, null, 10f);

        z = new Cell(boldFont, PdfStrings.sanitize(customParameter2Parameter.getBaseObject().getCaption()) + ": " + PdfStrings.sanitize(customParameter2));
        addTextRow(rows, boldFont, boldFont, z , false, null, 10f);

    }

    /**
     * Builds a three-cell row around cMain. Unlike addKeyValueRow, the right cell is always
     * shaded; right alignment is applied only when unit is non-null. lastRow sets the same border
     * flag on the middle and right cells.
     */
    public static void addDetailRow(List rows, Font fontTitle, Font fontValue, Cell cMain, boolean lastRow, String unit, float margin) {

        List row;
        Cell cell;

        // Create row
        row = new ArrayList(3);

        cell = new Cell(fontTitle);
        cell.setPadding(0f);
        cell.setBorder(65536, false);
        cell.setBorder(524288, false);
        cell.setBorder(131072, false);
        row.add(cell);

        cMain.setPadding(0f);
        cMain.setBorder(65536, true);
        cMain.setBorder(524288, false);
        cMain.setBorder(131072, lastRow);
        // Called after setPadding(0f) so the margin is not reset to zero.
        cMain.setLeftPadding(margin);
        row.add(cMain);

        cMain = new Cell(fontValue, unit != null ? unit : "");
        cMain.setBgColor(0xADD8E6);
        if(unit!= null)
            cMain.setTextAlignment(1048576);
        cMain.setBorder(65536, false);
        cMain.setBorder(131072, lastRow);
        cMain.setPadding(0f);
        row.add(cMain);
        rows.add(row);
    }


    /**
     * Same layout as addTextRow and addSimpleRow. The right cell shows the unit and is shaded and
     * right-aligned only when unit is non-null.
     */
    public static void addKeyValueRow(List rows, Font fontTitle, Font fontValue, Cell cMain, boolean lastRow, String unit, float margin) {

        List row;
        Cell cell;

        // Create row
        row = new ArrayList(3);

        cell = new Cell(fontTitle);
        cell.setPadding(0f);
        cell.setBorder(65536, false);
        cell.setBorder(524288, false);
        cell.setBorder(131072, false);
        row.add(cell);

        cMain.setBorder(65536, true);
        cMain.setBorder(524288, false);
        cMain.setBorder(131072, lastRow);
        // setPadding comes before setLeftPadding so the left margin survives.
        cMain.setPadding(0f);
        cMain.setLeftPadding(margin);
        row.add(cMain);

        cMain = new Cell(fontValue, unit != null ? unit : "");
        if(unit!= null){
            cMain.setBgColor(0xADD8E6);
            cMain.setTextAlignment(1048576);
        }
        cMain.setBorder(65536, false);
        cMain.setBorder(131072, lastRow);
        cMain.setPadding(0f);
        row.add(cMain);
        rows.add(row);
    }


    /**
     * Used by addParameterRows with boldFont for both fonts, no unit and a margin of 10.
     */
    public static void addTextRow(List rows, Font fontTitle, Font fontValue, Cell cMain, boolean lastRow, String unit, float margin) {

        List row;
        Cell cell;

        // Create row
        row = new ArrayList(3);

        cell = new Cell(fontTitle);
        cell.setPadding(0f);
        cell.setBorder(65536, false);
        cell.setBorder(524288, false);
        cell.setBorder(131072, false);
        row.add(cell);

        cMain.setBorder(65536, true);
        cMain.setBorder(524288, false);
        cMain.setBorder(131072, lastRow);
        // Padding is zeroed first, then the left margin is applied on top.
        cMain.setPadding(0f);
        cMain.setLeftPadding(margin);
        row.add(cMain);

        cMain = new Cell(fontValue, unit != null ? unit : "");
        if(unit!= null){
            cMain.setBgColor(0xADD8E6);
            cMain.setTextAlignment(1048576);
        }
        cMain.setBorder(65536, false);
        cMain.setBorder(131072, lastRow);
        cMain.setPadding(0f);
        row.add(cMain);
        rows.add(row);
    }
    /**
     * Used for result, limit and heading rows; a null unit leaves the right cell empty and
     * unshaded.
     */
    public static void addSimpleRow(List rows, Font fontTitle, Font fontValue, Cell cMain, boolean lastRow, String unit, float margin) {

        List row;
        Cell cell;

        // Create row
        row = new ArrayList(3);

        cell = new Cell(fontTitle);
        cell.setPadding(0f);
        cell.setBorder(65536, false);
        cell.setBorder(524288, false);
        cell.setBorder(131072, false);
        row.add(cell);

        cMain.setBorder(65536, true);
        cMain.setBorder(524288, false);
        cMain.setBorder(131072, lastRow);
        cMain.setPadding(0f);
        // The margin of 10 passed by callers indents result and limit rows; headings pass 0.
        cMain.setLeftPadding(margin);
        row.add(cMain);

        cMain = new Cell(fontValue, unit != null ? unit : "");
        if(unit!= null){
           cMain.setBgColor(0xADD8E6);
           cMain.setTextAlignment(1048576);
        }
        cMain.setBorder(65536, false);
        cMain.setBorder(131072, lastRow);
        cMain.setPadding(0f);
        row.add(cMain);
        rows.add(row);
    }
    /**
     * Builds a shaded heading cell and appends it through addSimpleRow with no unit and no margin.
     * addSimpleRow sets more border flags on this same cell, so only the 262144 flag set here is
     * unique to headings.
     */
    public static void addSectionHeading(List rows, Font fontTitle, final Font fontValue, String text) {
        final Cell cHeader = new Cell(fontTitle, text);
        cHeader.setPadding(0f);
        cHeader.setBorder(262144, true);
        cHeader.setBorder(65536, true);
        cHeader.setBorder(131072, false);
        cHeader.setBgColor(0xD3D3D3);
        addSimpleRow(rows, fontTitle, fontValue, cHeader, false, null, 0);
    }

    /**
     * Keeps one instrument per serial number, and among duplicates the last one wins. For serials
     * A, B, A the result holds two entries, with the second A kept. Output order follows HashMap
     * iteration rather than input order.
     */
    public static List distinctInstruments(List instruments) {

        Map distinctInstruments = new HashMap();
        for (Object obj: instruments) {
            StructureInstrument ii = (StructureInstrument) obj;
            distinctInstruments.put(ii.getSerialNumber(), ii);
        }
        List res = new ArrayList();
        for (Object obj: distinctInstruments.values()) {
            res.add(obj);
        }
        return res;
    }

    /**
     * Draws a filled box 90% of the page width and one font height tall, then the text in colour 0
     * over it. setPosition and setLocation take (x, y), so y sets the horizontal position and x
     * the vertical one.
     */
    public static void drawHeaderBar(Font item, Page cc, String text, float x, float y) throws Exception {
        float barFontHeightPX = item.getHeight();
        float vertOffsetPX = 2;
        float topY = y + vertOffsetPX;
        // The text is placed 0.9 font heights below the bar top, near its lower edge. With a font
        // height of 10 and x = 20, the text line sits at 29, inside the 20–30 bar.
        float leftX = x + barFontHeightPX - 0.1f * barFontHeightPX;
        TextLine ptl = new TextLine(item, text);
        Box headerRect = new Box();
        headerRect.setPosition(y, x);
        headerRect.setSize(cc.getWidth()*0.9, barFontHeightPX);
        headerRect.setFillShape(true);
        headerRect.setColor(0xADD8E6);
        headerRect.drawOn(cc);

        ptl.setLocation(topY, leftX);
        ptl.setColor(0);
        ptl.drawOn(cc);
    }
}
