/*
 * Holds one tester result and turns it into record and display strings, as the base of the
 * measurement types. The constructor splits the raw data at '+' into a body and an optional
 * suffix. A subclass parse method then splits the body at ';', sets name, status and id, and fills
 * record items through addRecordItem and result items through the add*Result helpers, which take
 * captions from the InterLayerBase singleton. Those helpers read measurementId and
 * interLayerContext when called, so a subclass that changes the id must do so before calling them.
 */
package app.measure;

import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.measurement.UnitInfo;
import app.util.LogTag;
import autotest2.AutotestDefinitions;
import autotest2.AutotestUtils;
import parser.TestResultTranslator;
import si.melnerix.aPATInterLayerLibrary.InterLayerBase;
import sigma.SigmaCodec;

public abstract class AbstractMeasurement {
   public String resultsDataToParse;
   public MeasurementStatus status;
   /**
    * Read only by addProcessedResult, as input to applyTestCodeMultiplier.
    */
   public List dataList;
   public String subFunctionName = "";
   public String functionName = "";
   /**
    * Null when the data held no '+'; subclasses check this before reading suffix items.
    */
   public String dataSuffix;
   public int measurementId = -1 ;
   public ArrayList recordItems = new ArrayList();
   public ArrayList resultItems = new ArrayList();
   public AutotestDefinitions interLayerContext;

   // The data may carry a suffix after '+', holding per-item result codes.
   public AbstractMeasurement(String data, int measurementId) {
      this.measurementId = measurementId;
      // split drops trailing empty strings, so "A;B+" gives one part and leaves dataSuffix null;
      // three or more parts, as in "A+B+C", set neither field, leaving resultsDataToParse null.
      String[] parts = data.split("\\+");
      if (parts.length == 1) {
         this.resultsDataToParse = parts[0];
      }
      if (parts.length == 2) {
         this.resultsDataToParse = parts[0];
         this.dataSuffix = parts[1];
      }
   }

   /**
    * Codes outside 0 to 3, negatives included, give Unknown instead of throwing.
    */
   public static MeasurementStatus statusFromCode(int code) {
      switch (code) {
         case 0:
            return MeasurementStatus.Ok;
         case 1:
            return MeasurementStatus.NoResults;
         case 2:
            return MeasurementStatus.Fail;
         case 3:
            return MeasurementStatus.Cancel;
         default:
            return MeasurementStatus.Unknown;
      }
   }

   /**
    * Turns one suffix character into a result item. findValuePair maps the character at this index
    * of measurementId to a code and a description, and the description becomes the unit, or a
    * single space when empty. The caption comes from the limit objects when isLimitType is true,
    * else from the measurement parameters, by itemId. Any exception is logged and gives false with
    * no item added.
    */
   public boolean addCharResult(char next, int index, int itemId, boolean isLimitType) {
      try {
         AutotestUtils.ValueInfo valuePar =
                 AutotestUtils.findValuePair(this.measurementId, index, next, this.interLayerContext, true);
         String unit = valuePar.description.length() > 0 ? valuePar.description : " ";
         String caption = null;
         if (isLimitType) {
            caption = InterLayerBase.getInterLayer()
                          .getMeasurementLimitObjects()
                          .getById(itemId)
                          .getCaption();
         } else {
            caption = InterLayerBase.getInterLayer()
                          .getMeasurementParameters()
                          .getById(itemId)
                          .getCaption();
         }

         this.resultItems.add(new ResultItem(caption, valuePar.code, unit, MeasurementStatus.Unknown));
         return true;
      } catch (Exception e) {
         Log.e(LogTag.getLogTag(), e.getMessage());
         return false;
      }
   }

   /**
    * Builds a result item from a coded test value: applyTestCodeMultiplier combines dataList, key,
    * skip and itemCode, and parseValueUnit turns its output into a code and a unit. The caption
    * follows the same limit-or-parameter choice by paramId as addCharResult. Failures are logged
    * and return false.
    */
   public boolean addProcessedResult(String key, int paramId, String itemCode, boolean isLimit, int skip) {
      try {
         // The length of the item code tells which tester format it uses.
         SigmaCodec.TestTarget testTarget = itemCode.length() == 41
                 ? SigmaCodec.TestTarget.ONSIGMA
                 : SigmaCodec.TestTarget.TESTON_A1422_WELDING;
         String isorule = TestResultTranslator.applyTestCodeMultiplier(this.dataList,
                 key,
                 skip,
                 itemCode,
                 testTarget);
         String caption = null;
         if (isLimit) {
            caption = InterLayerBase.getInterLayer()
                    .getMeasurementLimitObjects()
                    .getById(paramId)
                    .getCaption();
            if (InterLayerBase.getInterLayer()
                    .getMeasurementLimitObjects()
                    .getById(paramId)
                    .getUnitAndPrefix()
                    != null) {
               String trigger_on = InterLayerBase.getInterLayer()
                       .getMeasurementLimitObjects()
                       .getById(paramId)
                       .getUnitAndPrefix()
                       .getCodedUnitPrefixStr();
            }
         } else {
            caption = InterLayerBase.getInterLayer()
                    .getMeasurementParameters()
                    .getById(paramId)
                    .getCaption();
            if (InterLayerBase.getInterLayer()
                    .getMeasurementParameters()
                    .getById(paramId)
                    .getUnitAndPrefix()
                    != null) {
               String value = InterLayerBase.getInterLayer()
                       .getMeasurementParameters()
                       .getById(paramId)
                       .getUnitAndPrefix()
                       .getCodedUnitPrefixStr();
            }
         }

         UnitInfo unitInfo = TestResultTranslator.parseValueUnit(isorule);
         // Unlike addCharResult, a missing unit name leaves the unit empty rather than a space.
         String aUnit = unitInfo.getName() != null ? unitInfo.getDisplayName() : "";
         this.resultItems.add(new ResultItem(caption, unitInfo.getCode(), aUnit, MeasurementStatus.Unknown));
         return true;
      } catch (Exception e) {
         Log.e(LogTag.getLogTag(), e.getMessage());
         return false;
      }
   }

   /**
    * Same lookup as addCharResult with the character fixed to '1', then the code is replaced by
    * name, so caption and unit come from the tables while the value is the caller's text.
    */
   public boolean addNamedResult(String name, int index, int itemId, boolean isLimitType) {
      try {
         AutotestUtils.ValueInfo valuePar =
                 AutotestUtils.findValuePair(this.measurementId, index, '1', this.interLayerContext, true);
         valuePar.code = name;
         String unit = valuePar.description.length() > 0 ? valuePar.description : " ";
         String caption = null;
         if (isLimitType) {
            caption = InterLayerBase.getInterLayer()
                    .getMeasurementLimitObjects()
                    .getById(itemId)
                    .getCaption();
         } else {
            caption = InterLayerBase.getInterLayer()
                    .getMeasurementParameters()
                    .getById(itemId)
                    .getCaption();
         }

         this.resultItems.add(new ResultItem(caption, valuePar.code, unit, MeasurementStatus.Unknown));
         return true;
      } catch (Exception e) {
         Log.e(LogTag.getLogTag(), e.getMessage());
         return false;
      }
   }

   public boolean addRecordItem(String arg1, String arg2, String arg3, MeasurementStatus arg4) {
      try {
          ResultItem item =
              this.new ResultItem(arg1, arg2, arg3, arg4);
         this.recordItems.add(item);
         return true;
      } catch (Exception e) {
      Log.e(LogTag.getLogTag(), e.getMessage());
      return false;
      }
   }

   public String getFunctionName() {
      return this.functionName;
   }

   public int getMeasurementId() {
      return this.measurementId;
   }

   /**
    * Each result item becomes caption;value;unit plus a carriage return, e.g. "X;16;A\r"; an empty
    * list gives an empty string.
    */
   public String getResultsString() {
      StringBuilder action = new StringBuilder();
      Iterator iterator = this.resultItems.iterator();

      while(iterator.hasNext()) {
         ResultItem item = (ResultItem)iterator.next();
         action.append(item.caption);
         action.append(";");
         action.append(item.value);
         action.append(";");
         action.append(item.unit);
         action.append("\r");
      }

      return action.toString();
   }

   public String getDataSuffix() {
      return this.dataSuffix;
   }

   /**
    * Record lines come first, then '$' with the status name, then '###' with the result lines; one
    * record I|2.5|A, status Ok and no result items give "I|2.5|A\n$Ok###". An unset status prints
    * as "null".
    */
   public String getResultsSummary() {
      StringBuilder builder = new StringBuilder();
      Iterator iterator = this.recordItems.iterator();

      while(iterator.hasNext()) {
         ResultItem item = (ResultItem)iterator.next();
         builder.append(item.toRecordString());
      }

      builder.append("$" + this.status);
      if (this.resultItems != null) {
         builder.append("###");
         builder.append(this.getResultsString());
      }

      return builder.toString();
   }

   /**
    * ResistanceMeasurement reads its suffix as ';'-separated fields here; the other shown
    * subclasses leave it empty.
    */
   public abstract void parseAlternate();

   public abstract void parseMeasurement();

   /**
    * findValuePair receives this context through addCharResult and addNamedResult, so set it
    * before parsing.
    */
   public void setInterLayerContext(AutotestDefinitions arg) {
      this.interLayerContext = arg;
   }

   public void setFunctionName(String arg) {
      this.functionName = arg;
   }

   public void setStatus(MeasurementStatus arg) {
      this.status = arg;
   }

   public void setMeasurementId(int arg) {
      this.measurementId = arg;
   }

   public void setDataList(List arg) {
      this.dataList = arg;
   }

   @Override
   public String toString() {
      return "AbstractMeasurement{resultsDataToParse=\'" +
              this.resultsDataToParse +
              '\'' +
              ", subFunctionName=\'" +
              this.subFunctionName +
              '\'' +
              ", functionName=\'" +
              this.functionName +
              '\'' +
              '}';
   }

   public class ResultItem {
      public String caption;
      public String value;
      public String unit;
      public MeasurementStatus status;

      // A trailing 'm' or 'M' on the value is moved to the front of the unit as a prefix.
      public ResultItem(String caption, String value, String unit, MeasurementStatus status) {
         this.caption = caption;
         // replace drops every 'm' in the value, not only the last: "12.5m" with unit "A" gives
         // value "12.5" and unit "mA".
         if (value.endsWith("m")) {
            this.value = value.replace("m", "");
            this.unit = "m" + unit;
         } else if (value.endsWith("M")) {
            this.value = value.replace("M", "");
            this.unit = "M" + unit;
         } else {
            this.value = value;
            this.unit = unit;
         }
         this.status = status;
      }

      public String toRecordString() {
         return caption + "|" + value + "|" + unit + "\n";
      }

      @Override
      public String toString() {
         // HTML for display: caption, then a black span with two non-breaking spaces, the value, a
         // space and the unit.
         return caption + "<font color='black'>:&nbsp;&nbsp;" + value + " " + unit + "</font>";
      }
   }

   public static enum MeasurementStatus {
      Ok, NoResults, Fail, Cancel, Unknown
   }
}
