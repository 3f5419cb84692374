/*
 * Each test opens the four-element project, edits it through the tree page's bottom toolbox or a
 * dialog, saves with Shell.save and reads DataSource.padf back to check names, parents and order.
 * pickType drives the add dialog's type list. children lists the names under one parent in file
 * order, so the order assertions cover where new or moved elements land.
 */
package mmo.base;

import static mmo.base.Shell.answer;
import static mmo.base.Shell.click;
import static mmo.base.Shell.dialog;
import static mmo.base.Shell.idle;
import static mmo.base.Shell.named;
import static mmo.base.Shell.save;
import static mmo.base.Shell.saved;
import static mmo.base.Shell.select;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import autotest2.AutotestDefinitions;
import si.melnerix.aPATInterLayerLibrary.InterLayerBase;
import si.melnerix.aPATInterLayerLibrary.PadfBlocks.BaseCommon.DataValue;
import si.melnerix.aPATInterLayerLibrary.BaseBlocks.DataBaseBaseObjects.DataBaseObjects.BaseObject;
import si.melnerix.aPATInterLayerLibrary.PadfBlocks.BaseStructure.StructureObject;
import si.melnerix.aPATInterLayerLibrary.PadfBlocks.BaseStructure.StructureObjects;
import si.melnerix.apat.R;

/** Editing the project structure from the tree page's toolboxes and dialogs; each result read back from DataSource.padf. */
@RunWith(RobolectricTestRunner.class)
public class StructureEditTest {

    @After
    public void closeShell() {
        Shell.close();
    }

    /** Opens the type list with the add button on the selected element and taps the row of caption. */
    private static void pickType(String caption, boolean many) {
        // The add button acts on the selected element, so a select must come first.
        click(R.id.addStructureElementButton);
        ListView list = dialog("element_list_dialog").getDialog().findViewById(R.id.element_list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (caption.equals(((BaseObject) list.getAdapter().getItem(i)).getCaption())) {
                View row = list.getAdapter().getView(i, null, list);
                ((CheckBox) row.findViewById(R.id.addMultipleCheckbox)).setChecked(many);
                list.performItemClick(row, i, i);
                idle();
                return;
            }
        }
        // Reached when no row's caption equals the argument.
        throw new AssertionError("no type " + caption);
    }

    private static List<String> children(StructureObjects list, String parentGuid) {
        List<String> names = new ArrayList<>();
        for (StructureObject element : list) {
            // Keeps file order, so the list is the sibling order under that parent.
            if (parentGuid.equals(element.getParentId())) names.add(element.getName());
        }
        return names;
    }

    @Test
    public void anElementPickedFromTheTypeListIsAddedUnderTheSelection() throws Exception {
        Shell.open("add");
        select("Site");
        pickType("Appliance", false);
        save();

        List<String> underSite = children(saved("add"), "site-1");
        // The new Appliance lands last under Site, and a third element of base object id 42 joins
        // Kettle and Toaster, so the picked type is id 42.
        assertEquals(List.of("Room", "Kettle", "Toaster", "Appliance"), underSite);
        assertEquals(3, saved("add").stream().filter(e -> e.getBaseObjectId() == 42).count());
    }

    @Test
    public void theQrEntryStartsTheScanWhoseResultOpensTheResultDialog() throws Exception {
        Shell.open("qr");
        select("Site");
        pickType(Shell.shell.getString(R.string.appliance_from_qr), false);
        ShadowActivity.IntentForResult scan = shadowOf(Shell.shell).getNextStartedActivityForResult();
        assertEquals("com.google.zxing.client.melnerix.android.SCAN", scan.intent.getAction());
        // Request code 8 and the unchanged count of four show that the pick only starts the scan;
        // nothing is added before a result comes back.
        assertEquals(8, scan.requestCode);
        assertEquals(4, InterLayerBase.getActiveProject().get_baseStructureList().size());

        // The scanned label: appliance A7731, tested on 17 June 2025 at 13:55, in the V34 form.
        StructureObject appliance = Shell.element("qr-1", 42, "A7731", "-1");
        appliance.getStructureParameters().getById(261).setValue(new DataValue("170620251355"));
        String payload = appliance.toQRCode((AutotestDefinitions) null);
        assertTrue(payload.startsWith("V34"));
        shadowOf(Shell.shell).receiveResult(scan.intent, Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", payload).putExtra("SCAN_RESULT_FORMAT", "QR_CODE"));
        Shell.waitFor(() -> dialog("result_dialog") != null && dialog("result_dialog").getDialog() != null);
        View shown = dialog("result_dialog").getDialog().getWindow().getDecorView();
        // The dialog is checked for the appliance name and for the formatted test time taken from
        // parameter 261.
        assertTrue(Shell.shows(shown, "A7731"));
        assertTrue(Shell.shows(shown, "17 Jun 2025"));

        pickType(Shell.shell.getString(R.string.appliance_from_qr), false);
        scan = shadowOf(Shell.shell).getNextStartedActivityForResult();
        // A second scan returns an EAN_13 barcode rather than a V34 payload, which the app answers
        // with the contains_no_results toast.
        shadowOf(Shell.shell).receiveResult(scan.intent, Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", "4006381333931").putExtra("SCAN_RESULT_FORMAT", "EAN_13"));
        assertEquals(Shell.shell.getString(R.string.contains_no_results), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void addManyCreatesTheNumberedAppliances() throws Exception {
        Shell.open("many");
        select("Site");
        pickType("Appliance", true);
        // getRootView gives the dialog window's root, from which all the form's fields are found.
        View form = dialog("add_multiple_dialog").getDialog().findViewById(R.id.NumMultipleElements).getRootView();
        ((EditText) form.findViewById(R.id.NumMultipleElements)).setText("3");
        ((EditText) form.findViewById(R.id.AppliancePrefix)).setText("PC");
        ((EditText) form.findViewById(R.id.ApplianceStartNumber)).setText("7");
        form.findViewById(R.id.button_create_multiple_elements).performClick();
        idle();
        save();

        List<String> underSite = children(saved("many"), "site-1");
        // Count 3, prefix PC and start 7 give PC07, PC08 and PC09, with numbers padded to two
        // digits and appended after the existing children.
        assertEquals(List.of("Room", "Kettle", "Toaster", "PC07", "PC08", "PC09"), underSite);
        assertEquals(42, named(saved("many"), "PC08").getBaseObjectId());
    }

    @Test
    public void editNameAndCommentRenamesTheElement() throws Exception {
        Shell.open("edit");
        select("Kettle");
        ListView list = Shell.treePage().getTreeList();
        // The selected row is the list's checked position, which the long-click handler receives
        // as the row.
        int row = Shell.treePage().getTreeList().getCheckedItemPosition();
        list.getOnItemLongClickListener().onItemLongClick(list, null, row, 0);
        idle();
        View form = dialog("element_edit_dialog").getDialog().findViewById(R.id.objectName).getRootView();
        ((EditText) form.findViewById(R.id.objectName)).setText("Kettle 2");
        ((EditText) form.findViewById(R.id.objectComment)).setText("Cord worn");
        // Clicking this button applies the new name and comment in this flow; save then writes
        // them.
        form.findViewById(R.id.scanButtonName).performClick();
        idle();
        save();

        StructureObject kettle = saved("edit").findByGuid("guid-1");
        assertEquals("Kettle 2", kettle.getName());
        assertEquals("Cord worn", kettle.getComment());
    }

    @Test
    public void deleteRemovesTheSelectedElement() throws Exception {
        Shell.open("delete");
        select("Toaster");
        // The first toolbox icon deletes after a confirmation; the node count drops from 4 to 3
        // once the removal has reached the tree.
        click(R.id.eltBottomIcon1);
        answer(DialogInterface.BUTTON_POSITIVE);
        Shell.waitFor(() -> treeviewFragment.getStructureTree().getNodeList().size() == 3);
        save();

        // guid-1 stays, so only the selected element went.
        assertFalse(saved("delete").existsByGuid("guid-2"));
        assertTrue(saved("delete").existsByGuid("guid-1"));
    }

    @Test
    public void moveUpAndDownChangeTheOrder() throws Exception {
        Shell.open("move");
        select("Toaster");
        // Toaster starts third of Room, Kettle, Toaster; two moves up give Toaster, Room, Kettle.
        click(R.id.eltBottomIcon2);
        click(R.id.eltBottomIcon2);
        select("Kettle");
        // Kettle is already last, so moving it down changes nothing and the order stays Toaster,
        // Room, Kettle.
        click(R.id.eltBottomIcon3);
        save();

        assertEquals(List.of("Toaster", "Room", "Kettle"), children(saved("move"), "site-1"));
    }

    @Test
    public void copyAndCutArePastedIntoTheSelection() throws Exception {
        Shell.open("paste");
        select("Kettle");
        // Icon 4 copies Kettle and icon 6 pastes it under Room, leaving the original under Site.
        click(R.id.eltBottomIcon4);
        select("Room");
        click(R.id.eltBottomIcon6);
        select("Toaster");
        // Icon 5 cuts Toaster, so the paste moves it: Site keeps Room and Kettle, and Room gets
        // Kettle and Toaster.
        click(R.id.eltBottomIcon5);
        select("Room");
        click(R.id.eltBottomIcon6);
        save();

        StructureObjects read = saved("paste");
        assertEquals(List.of("Room", "Kettle"), children(read, "site-1"));
        assertEquals(List.of("Kettle", "Toaster"), children(read, "room-1"));
        // Toaster keeps guid-2, so the cut and paste moved the element itself.
        assertEquals("guid-2", read.stream().filter(e -> "Toaster".equals(e.getName())).findFirst().get().getGuId());
    }
}
