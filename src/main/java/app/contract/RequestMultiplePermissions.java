/*
 * Requests a set of Android permissions through the request-permissions action and reports each
 * one's grant state as a map from permission name to Boolean. getSynchronousResult can skip the
 * launch: an empty array yields an empty map, and an array whose permissions are all granted
 * yields every name mapped to true. If any permission is missing it returns null, so the Intent
 * from buildIntent is launched. parseResult then pairs the returned names with their grant codes.
 */
package app.contract;

import android.content.Context;
import android.content.Intent;

import androidx.core.content.ContextCompat;


import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;

public final class RequestMultiplePermissions extends ActivityResultContract
{
  /**
   * Shared companion, so RequestPermission builds the same request Intent.
   */
  public static final RequestMultiplePermissions.Companion Companion = new RequestMultiplePermissions.Companion();

  @Override
  public Intent createIntent(Context context, Object input) {
    return this.buildIntent(context, (String[])input);
  }

  @Override
  public SynchronousResult getSynchronousResult(Context context, Object input) {
    return this.checkPermissions(context, (String[])input);
  }

  public Intent buildIntent(Context context, String[] input) {
    Intrinsics.checkNotNullParameter(context, "context");
    Intrinsics.checkNotNullParameter(input, "input");
    return Companion.buildRequestIntent(input);
  }

  public SynchronousResult checkPermissions(Context context, String[] input) {
    Intrinsics.checkNotNullParameter(context, "context");
    Intrinsics.checkNotNullParameter(input, "input");
    if (input.length == 0) {
      return new SynchronousResult((Object) MapsKt.emptyMap());
    } else {
      for (String permission : input) {
        // 0 is PERMISSION_GRANTED; one ungranted permission is enough to force the launch, so no
        // partial map is built.
        if (ContextCompat.checkSelfPermission(context, permission) != 0) {
          return null;
        }
      }

      // All permissions are already granted
      Map permissions = new LinkedHashMap(RangesKt.coerceAtLeast(MapsKt.mapCapacity(input.length), 16));
      for (String permission : input) {
        Pair pair = TuplesKt.to(permission, true);
        // Duplicate names in input collapse into one map entry.
        permissions.put(pair.getFirst(), pair.getSecond());
      }

      return new SynchronousResult((Object) permissions);
    }
  }

  @Override
  public Map parseResult(int resultCode, Intent intent) {
    // -1 is RESULT_OK; a cancelled or failed request gives an empty map rather than one with every
    // permission denied.
    if (resultCode != -1) {
      return MapsKt.emptyMap();
    } else if (intent == null) {
      return MapsKt.emptyMap();
    } else {
      String[] permissions = intent.getStringArrayExtra("androidx.activity.result.contract.extra.PERMISSIONS");
      int[] grantResults = intent.getIntArrayExtra("androidx.activity.result.contract.extra.PERMISSION_GRANT_RESULTS");
      if (grantResults != null && permissions != null) {
        Collection grantStates = new ArrayList(grantResults.length);
        for (int grantResult : grantResults) {
          grantStates.add(grantResult == 0);
        }

        // Null names are dropped, then zip stops at the shorter list: names {A, B} with codes {0,
        // -1} give {A=true, B=false}, and surplus entries on either side are discarded.
        return MapsKt.toMap(CollectionsKt.zip(ArraysKt.filterNotNull(permissions), grantStates));
      } else {
        return MapsKt.emptyMap();
      }
    }
  }

  public static final class Companion
  {
    public Companion()
    {
    }

    public final Intent buildRequestIntent(String[] permissions) {
      Intrinsics.checkNotNullParameter(permissions, "input");
      Intent intent = (new Intent("androidx.activity.result.contract.action.REQUEST_PERMISSIONS")).putExtra("androidx.activity.result.contract.extra.PERMISSIONS", permissions);
      Intrinsics.checkNotNullExpressionValue(intent, "Intent(ACTION_REQUEST_PE\u2026EXTRA_PERMISSIONS, input)");
      return intent;
    }
  }
}
