/*
 * Builds the status captions for the PDF report from the app's string resources, one entry for
 * each of six StatusEnum values, so the captions follow the device language.
 */
package report;

import android.content.Context;

import java.util.EnumMap;
import java.util.Map;

import si.melnerix.aPATInterLayerLibrary.PadfBlocks.BaseCommon.StatusEnum;
import si.melnerix.apat.R;

/**
 * Options of the PDF report: the status captions in the app's language.
 */
public final class ReportOptions {

    /**
     * Holds only the static read, so it is never instantiated.
     */
    private ReportOptions() {
    }

    /**
     * The caption of each status, as BaseStructureProject.createPDFReport takes them.
     */
    public static Map<StatusEnum, String> read(Context context) {
        // EnumMap iterates in the enum's declaration order and rejects null keys.
        Map<StatusEnum, String> captions = new EnumMap<>(StatusEnum.class);
        captions.put(StatusEnum.NotSet, context.getString(R.string.status_not_set));
        // Ok is captioned with the autotest pass text.
        captions.put(StatusEnum.Ok, context.getString(R.string.autotest_status_pass));
        captions.put(StatusEnum.No_Result, context.getString(R.string.autotest_status_no_result));
        captions.put(StatusEnum.Fail, context.getString(R.string.autotest_status_fail));
        captions.put(StatusEnum.Cancel, context.getString(R.string.autotest_status_cancel));
        captions.put(StatusEnum.PassConditional, context.getString(R.string.condtional_pass));
        return captions;
    }
}
