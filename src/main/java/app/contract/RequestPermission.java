/*
 * Single-permission variant that reuses the multiple-permission request Intent with a one-element
 * array and reduces the answer to one Boolean. getSynchronousResult returns true without launching
 * when the permission is already granted, and null otherwise, so the Intent is launched.
 */
package app.contract;

import android.content.Context;
import android.content.Intent;

import androidx.core.content.ContextCompat;

import kotlin.jvm.internal.Intrinsics;

public final class RequestPermission extends ActivityResultContract {
   public Intent createIntent(Context context, String input) {
      Intrinsics.checkNotNullParameter(context, "context");
      Intrinsics.checkNotNullParameter(input, "input");
      return RequestMultiplePermissions.Companion.buildRequestIntent(new String[]{input});
   }

   @Override
   public Intent createIntent(Context context, Object input) {
      // The Object overloads cast and delegate so that base-class calls reach the String versions;
      // a non-String input throws ClassCastException.
      return this.createIntent(context, (String)input);
   }

   public SynchronousResult getSynchronousResult(Context context, String input) {
      Intrinsics.checkNotNullParameter(context, "context");
      Intrinsics.checkNotNullParameter(input, "input");
      return ContextCompat.checkSelfPermission(context, input) == 0 ? new SynchronousResult(true) : null;
   }

   @Override
   public SynchronousResult getSynchronousResult(Context context, Object input) {
      return this.getSynchronousResult(context, (String)input);
   }

   @Override
   public Boolean parseResult(int resultCode, Intent intent) {
      // Any result code other than -1 (RESULT_OK), or a missing Intent, counts as denied.
      if (intent != null && resultCode == -1) {
         int[] grantResults = intent.getIntArrayExtra("androidx.activity.result.contract.extra.PERMISSION_GRANT_RESULTS");
         boolean permissionGranted = false;
         if (grantResults != null) {
            // Returns true if any returned code is 0 (granted); a missing array yields false.
            for (int grantResult : grantResults) {
               if (grantResult == 0) {
                  permissionGranted = true;
                  break;
               }
            }
         }

         return permissionGranted;
      } else {
         return false;
      }
   }
}
