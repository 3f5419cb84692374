/*
 * Keeps parsed measurements in insertion order and turns them into a list of two-key maps for
 * display.
 */
package app.measure;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import app.util.LogTag;

public class MeasurementCollection {
   public List measurements;

   public MeasurementCollection() {
      this.measurements = null;
      this.measurements = new ArrayList();
   }

   /**
    * Failures are logged and reported as false instead of thrown.
    */
   public boolean add(AbstractMeasurement arg) {
      try {
         this.measurements.add(arg);
         return true;
      } catch (Exception e) {
         Log.e(LogTag.getLogTag(), e.getMessage());
         return false;
      }
   }

   public List getMeasurements() {
      return this.measurements;
   }

   /**
    * Each map pairs the function name under "name" with getResultsSummary under "results", one map
    * per measurement in list order; an empty collection gives an empty list.
    */
   public ArrayList toMapList() {
      ArrayList list = new ArrayList();
      Iterator iterator = this.measurements.iterator();

      while(iterator.hasNext()) {
         AbstractMeasurement measurement = (AbstractMeasurement)iterator.next();
         list.add(this.createResultMap(measurement.getFunctionName(), measurement.getResultsSummary()));
      }

      return list;
   }

   public HashMap createResultMap(String nameString, String resultsString) {
      HashMap map = new HashMap();
      map.put("name", nameString);
      map.put("results", resultsString);
      return map;
   }
}
