/*
 * Prints labels from the project shell end to end under Robolectric. Each printing test first
 * calls printerReady to store the region, printer model and address and to bond a printer object
 * that listens on the shadow Bluetooth socket. It then saves a one-appliance project, opens the
 * main shell on it, selects the appliance in the tree and triggers a print. Finally it checks the
 * bytes the printer received. ZPL output is checked by searching the received text for fields,
 * while the raster printer's page is rebuilt into a bitmap and read back as a QR code with ZXing.
 * closeShell tears down the shell controller field and resets the static debug flag after each
 * test.
 */
package app.label;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

import app.bluetooth.BluetoothPrinter;
import app.config.FeatureFlags;
import app.zpl.ZplConverter;
import si.melnerix.aPATInterLayerLibrary.InterLayerBase;
import si.melnerix.aPATInterLayerLibrary.PadfBlocks.BaseCommon.DataValue;
import si.melnerix.aPATInterLayerLibrary.PadfBlocks.BaseCommon.StatusEnum;
import si.melnerix.aPATInterLayerLibrary.PadfBlocks.MeasurementStructure.StructureMeasurementObject;
import si.melnerix.aPATInterLayerLibrary.PadfBlocks.MeasurementStructure.StructureMeasurementResult;
import si.melnerix.aPATInterLayerLibrary.PadfBlocks.BaseStructure.StructureObject;
import si.melnerix.aPATInterLayerLibrary.PadfBlocks.BaseStructureProject.BaseStructureProject;
import si.melnerix.apat.MainPagerActivity;
import si.melnerix.apat.R;
import si.melnerix.apat.StartTest;
import standin.printer.LabelPrinterStandIn;
import storage.StorageUtils;

/** Labels printed from the project shell reach the stand-in printer over the shadow Bluetooth link. */
@RunWith(RobolectricTestRunner.class)
public class LabelPrintTest {
    /**
     * Address under which the printer is stored in preferences and bonded, so the app's connection
     * reaches the shadow socket set up below.
     */
    private static final String PRINTER = "00:11:22:33:44:55";
    private ActivityController<MainPagerActivity> shellController;

    /** The shell leaves the (static) event bus, so the next test's shell is the only one printing. */
    @After
    public void closeShell() {
        // Null when a test never built a shell.
        if (shellController != null) shellController.pause().stop().destroy();
        // One test turns this static flag on; it is reset so later tests run without it.
        FeatureFlags.debugMode = false;
    }

    /** Region and printer model set, the app started, the stand-in printer bonded and listening. */
    private static LabelPrinterStandIn printerReady(String region, String model) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_SCAN);
        // commit writes synchronously, so the values are stored before the app starts and the
        // shell reads them.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("region", region).putString("printerListPref", model).commit();
        app.getSharedPreferences("apat", Context.MODE_PRIVATE).edit().putString("printeraddress", PRINTER).commit();
        StartTest.startApp();

        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // The adapter is enabled and the device named and bonded so it shows as a paired printer.
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice(PRINTER);
        shadowOf(device).setName("label printer");
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));
        // A socket for the device on the printer class's SPP UUID is created and its shadow
        // extracted; serve reads what the app writes from the output sink and can answer through
        // the input feeder.
        ShadowBluetoothSocket socket = Shadow.extract(device.createRfcommSocketToServiceRecord(BluetoothPrinter.sppUuid));
        LabelPrinterStandIn printer = new LabelPrinterStandIn();
        printer.serve(socket.getOutputStreamSink(), socket.getInputStreamFeeder());
        return printer;
    }

    /**
     * A saved project with one appliance (id AP-1001, name Kettle, tested 17.06.2024, retest 12
     * months), passed by a visual check when tested, with an earth bond whose limit is missing.
     */
    private static void project(String name, boolean tested) {
        // Saved in the app's project directory under the given name, which the shell later opens
        // through the project_to_open extra.
        String projects = StorageUtils.getPath(InterLayerBase.getContext(), InterLayerBase.PROJECT_DIRECTORY, true);
        BaseStructureProject project = BaseStructureProject.CreateNew(name, projects);
        StructureObject appliance = new StructureObject("guid-1");
        appliance.setBaseObjectId(42);
        appliance.setName("Kettle");
        appliance.setParentId("-1");
        appliance.getStructureParameters().getById(194).setValue(new DataValue("AP-1001"));
        appliance.getStructureParameters().getById(195).setValue(new DataValue("Kettle"));
        appliance.getStructureParameters().getById(259).setValue(new DataValue("Kitchen"));
        // The test date is stored as day.month.year time text; the ZPL test expects it printed as
        // Jun.17,2024 and the double label as 17.06.2024.
        appliance.getStructureParameters().getById(261).setValue(new DataValue("17.06.2024 10:30:00"));
        // With a retest value of 12, the labels print a retest date of Jun.17,2025, one year after
        // the test date.
        appliance.getStructureParameters().getById(215).setValue(new DataValue("12"));
        if (tested) {
            StructureMeasurementObject visual = new StructureMeasurementObject("M1", 66);
            visual.getMeasurementParameters().getById(1).setValue(new DataValue("17.06.2024 10:30:00"));
            StructureMeasurementResult result = new StructureMeasurementResult(239);
            result.addValue("0");
            result.setStatus(StatusEnum.Ok);
            visual.addResult(result);
            visual.setStatus(StatusEnum.Ok);
            appliance.getStructureMeasurements().add(visual);
            // Type 68 is what the raster test later finds in the decoded QR buffer as /M:68:; its
            // result has a value but no status of its own.
            StructureMeasurementObject bond = new StructureMeasurementObject("M2", 68);
            StructureMeasurementResult resistance = new StructureMeasurementResult(135);
            resistance.addValue("0.12");
            bond.addResult(resistance);
            bond.setStatus(StatusEnum.Ok);
            appliance.getStructureMeasurements().add(bond);
        }
        project.get_baseStructureList().add(appliance);
        // The save must succeed here, so a failed save fails at this line and not later as a
        // missing tree row.
        assertTrue(project.saveProject());
    }

    /** The shell with the project open and the appliance picked in its tree. */
    private MainPagerActivity shellWithApplianceSelected(String name, boolean tested) throws Exception {
        project(name, tested);
        Intent open = new Intent(RuntimeEnvironment.getApplication(), MainPagerActivity.class)
                .putExtra("project_to_open", name);
        // Kept in the field so closeShell can tear it down after the test.
        shellController = Robolectric.buildActivity(MainPagerActivity.class, open).setup();
        MainPagerActivity shell = shellController.get();
        View root = shell.getWindow().getDecorView();
        long deadline = System.currentTimeMillis() + 30_000;
        int row = -1;
        ListView tree = null;
        // Each round runs the looper and lays the decor view out at a fixed 1080 by 1920, since a
        // ListView creates row children only when laid out. The loop ends once a child showing
        // Kettle is found or 30 seconds pass, and that child index is used as the item position.
        while (row < 0 && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 1920);
            tree = shell.findViewById(R.id.tree_list_tree);
            for (int i = 0; tree != null && i < tree.getChildCount(); i++) {
                if (shows(tree.getChildAt(i), "Kettle")) row = i;
            }
            Thread.sleep(20);
        }
        // The click selects the appliance; the idle lets the shell react before the print button
        // is pressed.
        tree.performItemClick(tree.getChildAt(row), row, tree.getItemIdAtPosition(row));
        shadowOf(Looper.getMainLooper()).idle();
        return shell;
    }

    /**
     * Depth-first search for a TextView whose text contains the given text, not only equals it.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /** Runs the main looper until the app has closed the printer link. */
    private static void printed(LabelPrinterStandIn printer) throws Exception {
        // Up to 60 seconds; between waits the main looper runs so work the app posts to it keeps
        // going while the printer receives data.
        long deadline = System.currentTimeMillis() + 60_000;
        while (!printer.awaitClosed(20) && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        // One more idle runs whatever the app posted when it closed the link.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The search resumes one character past each match, so overlapping matches are counted too.
     */
    private static int count(String text, String part) {
        int n = 0;
        for (int i = text.indexOf(part); i >= 0; i = text.indexOf(part, i + 1)) n++;
        return n;
    }

    /** A pass logo made the way the label settings screens make it: a picture turned into a ZPL graphic. */
    private static void passLogo() throws Exception {
        String logos = StorageUtils.getDirectoryPath(InterLayerBase.getContext(), InterLayerBase.LOGO_DIRECTORY, true);
        // An all-black 40 by 20 picture: 40 dots make 5 bytes per row, and 20 rows make 100 bytes,
        // the numbers the ZPL test expects in the ~DG header.
        Bitmap logo = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        logo.eraseColor(Color.BLACK);
        File png = new File(logos, "custlogo.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            logo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Converts the PNG into a graphic named custlogo in the same logo directory.
        ZplConverter.convertFileToZpl(png.getPath(), logos, "custlogo", "too big");
    }

    @Test
    public void aTestLabelOfTheSelectedApplianceReachesTheZplPrinter() throws Exception {
        LabelPrinterStandIn printer = printerReady("512:0", "2");
        passLogo();
        MainPagerActivity shell = shellWithApplianceSelected("zpl", true);

        shell.findViewById(R.id.printButton).performClick();
        printed(printer);

        String zpl = printer.receivedText();
        // The label begins by downloading the logo graphic with ~DG, giving 100 total bytes and 5
        // per row, and later recalls it with ^XG.
        assertTrue(zpl, zpl.startsWith("~DGR:custlogo.grf,100,5,"));
        assertTrue(zpl, zpl.contains("^XGcustlogo,1,1^FS"));
        assertTrue(zpl, zpl.contains("^FDAP-1001^FS"));
        // The stored 17.06.2024 test date prints as Jun.17,2024, and the 12-month retest puts
        // Jun.17,2025 beside it.
        assertTrue(zpl, zpl.contains("^FDJun.17,2024^FS"));
        assertTrue(zpl, zpl.contains("^FDJun.17,2025^FS"));
        assertTrue(zpl, zpl.contains("^FDKitchen^FS"));
        assertTrue(zpl, zpl.contains("^FDPass^FS"));
        // The appliance name appears in upper case on this label.
        assertTrue(zpl, zpl.contains("KETTLE"));
        // The output must end with ^XZ, the ZPL format end; trim drops trailing whitespace first.
        assertTrue(zpl, zpl.trim().endsWith("^XZ"));
    }

    @Test
    public void theDoubleLabelPrintsASecondLabelWithTheNextId() throws Exception {
        LabelPrinterStandIn printer = printerReady("256:0", "1");
        // Set after printerReady, and committed before the shell is built.
        RuntimeEnvironment.getApplication().getSharedPreferences("apat", Context.MODE_PRIVATE).edit()
                .putBoolean("label_double_print", true).commit();
        MainPagerActivity shell = shellWithApplianceSelected("double", false);

        shell.findViewById(R.id.printButton).performClick();
        printed(printer);

        String zpl = printer.receivedText();
        // Two ^XA format starts mean two labels; the second is everything from the last ^XA on.
        assertEquals(zpl, 2, count(zpl, "^XA"));
        String second = zpl.substring(zpl.lastIndexOf("^XA"));
        assertTrue(zpl, zpl.substring(0, zpl.lastIndexOf("^XA")).contains("^FDAP-1001^FS"));
        // The second label's id is the first with a 1 appended, AP-10011, and its date keeps the
        // stored dd.MM.yyyy form.
        assertTrue(zpl, second.contains("^FDAP-10011^FS"));
        assertTrue(zpl, second.contains("^FDKettle^FS"));
        assertTrue(zpl, second.contains("^FD17.06.2024^FS"));
    }

    @Test
    public void theAbleRasterLabelHoldsTheAppliancesQrCode() throws Exception {
        LabelPrinterStandIn printer = printerReady("256:0", "4");
        MainPagerActivity shell = shellWithApplianceSelected("able", true);

        shell.findViewById(R.id.printButton).performClick();
        printed(printer);

        byte[] sent = printer.received();
        // The printer must have been asked for its status at least once.
        assertTrue(printer.statusQueries() >= 1);
        // The page is found by a five-byte marker that must lie after position 0, so other bytes
        // came first; the end marker must sit at the very end of what was sent.
        int page = indexOf(sent, new byte[]{0x18, 0x1D, 0x0C, 0x1B, 0x4C});
        assertTrue(sent.length + " " + printer.receivedText(), page > 0);
        byte[] end = {0x0C, 0x1B, 0x58, 0x4D};
        assertEquals(sent.length - end.length, indexOf(sent, end, page));
        // The raster starts right after the five marker bytes.
        String qr = decodeQr(raster(sent, page + 5));
        assertTrue(qr, qr.contains("AP-1001"));
        assertTrue(qr, qr.contains("KETTLE"));
        // The decoded buffer holds /M:68:, the type number of the bond measurement saved in
        // project().
        assertTrue(qr, StructureObject.decodeQrBuffer(qr).contains("/M:68:"));
    }

    @Test
    public void theNewToServiceLabelComesFromTheParametersMenu() throws Exception {
        LabelPrinterStandIn printer = printerReady("512:0", "1");
        MainPagerActivity shell = shellWithApplianceSelected("new", false);
        // Item 1 of the pager is the page whose menu holds the new-to-service print.
        shell.pager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(shadowOf(shell).clickMenuItem(R.id.print_new_to_service));
        printed(printer);

        String zpl = printer.receivedText();
        // Even for an untested appliance, the label carries the stored test date and the retest
        // date a year on.
        assertTrue(zpl, zpl.contains("^FDNEW TO SERVICE^FS"));
        assertTrue(zpl, zpl.contains("^FDJun.17,2024^FS"));
        assertTrue(zpl, zpl.contains("^FDJun.17,2025^FS"));
        assertTrue(zpl, zpl.contains("^FDAP-1001^FS"));
    }

    @Test
    public void aLabelIsRebuiltFromTheInstrumentsPrintBuffer() throws Exception {
        LabelPrinterStandIn printer = printerReady("512:0", "2");
        // Set before the shell is built; closeShell turns it off again.
        FeatureFlags.debugMode = true;
        MainPagerActivity shell = shellWithApplianceSelected("buffer", false);

        // This menu item prints from an instrument print buffer, so the asserted text below is not
        // taken from the saved project.
        shadowOf(shell).clickMenuItem(R.id.print_test);
        printed(printer);

        String zpl = printer.receivedText();
        assertTrue(zpl, zpl.startsWith("^XA"));
        assertTrue(zpl, zpl.contains("COSTOM WELLDIN"));
        assertTrue(zpl, zpl.contains("^FDPASS^FS"));
    }

    @Test
    public void aPrintBufferThatHoldsNoLabelIsLeftUnprinted() throws Exception {
        StartTest.startApp();
        Context app = RuntimeEnvironment.getApplication();

        // No printer is set up here: text with no label in it gives null, so nothing would be
        // sent.
        assertNull(LabelParseUtils.buildInstrumentLabel(PrinterModel.ZEBRA_2824, "no label", app,
                app.getSharedPreferences("apat", Context.MODE_PRIVATE), false, false));
        // Only V2 and V3 codes get the second label's changed version field.
        assertEquals("V1/a:7:b/c", LabelParseUtils.fixVersionField("V1/a:7:b/c"));
    }

    /**
     * Offset of the first occurrence of part in data, or -1 when there is none.
     */
    private static int indexOf(byte[] data, byte[] part) {
        return indexOf(data, part, 0);
    }

    private static int indexOf(byte[] data, byte[] part, int from) {
        outer:
        for (int i = from; i <= data.length - part.length; i++) {
            for (int j = 0; j < part.length; j++) {
                if (data[i + j] != part[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    /**
     * The label the printer would print from the page at start: ESC 3 24, then bands of
     * ESC * 33 nL nH with three bytes (24 dots, top dot first) per column and a line feed.
     */
    private static Bitmap raster(byte[] sent, int start) {
        ByteArrayOutputStream rows = new ByteArrayOutputStream();
        // Skips the three-byte line-spacing command at start; each loop round reads one band for
        // as long as the bytes there start with ESC *.
        int i = start + 3;
        int width = 0;
        int bands = 0;
        while (sent[i] == 0x1B && sent[i + 1] == 0x2A) {
            // Column count from nL and nH in little-endian order; for example nL 0x80 and nH 0x01
            // give 384 columns, which is 1152 data bytes.
            width = (sent[i + 3] & 0xFF) | ((sent[i + 4] & 0xFF) << 8);
            rows.write(sent, i + 5, width * 3);
            // Moves past the five header bytes, the column data and the one line-feed byte.
            i += 5 + width * 3 + 1;
            bands++;
        }
        byte[] columns = rows.toByteArray();
        // The picture takes the width of the last band read and 24 rows per band, and it starts
        // all white.
        Bitmap label = Bitmap.createBitmap(width, bands * 24, Bitmap.Config.ARGB_8888);
        label.eraseColor(Color.WHITE);
        for (int band = 0; band < bands; band++) {
            for (int x = 0; x < width; x++) {
                for (int dot = 0; dot < 24; dot++) {
                    // Dot d of a column lies in byte d / 8 of the column's three bytes, most
                    // significant bit first: dot 10 is byte 1, mask 0x80 >> 2 = 0x20.
                    int b = columns[band * width * 3 + x * 3 + dot / 8] & 0xFF;
                    if ((b & (0x80 >> (dot % 8))) != 0) label.setPixel(x, band * 24 + dot, Color.BLACK);
                }
            }
        }
        return label;
    }

    private static String decodeQr(Bitmap label) throws Exception {
        int[] pixels = new int[label.getWidth() * label.getHeight()];
        label.getPixels(pixels, 0, label.getWidth(), 0, 0, label.getWidth(), label.getHeight());
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        // TRY_HARDER has ZXing search longer for the code; decode throws when none is found, which
        // fails the test.
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(label.getWidth(), label.getHeight(), pixels))), hints).getText();
    }
}
