package app.contract;

import android.content.Context;
import android.content.Intent;

import ed.Pair;
import ed.TuplesKt;

import fd.CollectionsKt;
import fd.MapsKt;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import sd.Intrinsics;

import vd.RangesKt;

public final class RequestMultiplePermissions extends ActivityResultContract
{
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
    Intrinsics.f(context, "context");
    Intrinsics.f(input, "input");
    return Companion.buildRequestIntent(input);
  }

  public SynchronousResult checkPermissions(Context context, String[] input) {
    Intrinsics.f(context, "context");
    Intrinsics.f(input, "input");
    // An empty request is answered at once with an empty map.
    if (input.length == 0) {
      return new SynchronousResult((Object) MapsKt.d());
    } else {
      for (String permission : input) {
        // Any nonzero check yields null, so a synchronous result exists only when every permission
        // passes.
        if (z0.a_2.a(context, permission) != 0) {
          return null;
        }
      }

      // All permissions are already granted
      Map permissions = new LinkedHashMap(RangesKt.b(fd.c0_2.a(input.length), 16));
      for (String permission : input) {
        Pair pair = TuplesKt.to(permission, true);
        permissions.put(pair.c(), pair.d());
      }

      return new SynchronousResult((Object) permissions);
    }
  }

  @Override
  public Map parseResult(int resultCode, Intent intent) {
    // -1 is Activity.RESULT_OK. Any other code, a null intent or a missing extra all give the same
    // result as an empty request.
    if (resultCode != -1) {
      return MapsKt.d();
    } else if (intent == null) {
      return MapsKt.d();
    } else {
      String[] permissions = intent.getStringArrayExtra("androidx.activity.result.contract.extra.PERMISSIONS");
      int[] grantResults = intent.getIntArrayExtra("androidx.activity.result.contract.extra.PERMISSION_GRANT_RESULTS");
      if (grantResults != null && permissions != null) {
        Collection grantStates = new ArrayList(grantResults.length);
        for (int grantResult : grantResults) {
          // 0 is PackageManager.PERMISSION_GRANTED. States keep the order of the grant array, so
          // they pair with permissions by position.
          grantStates.add(grantResult == 0);
        }

        return MapsKt.j(CollectionsKt.h0(fd.k_2.q(permissions), grantStates));
      } else {
        return MapsKt.d();
      }
    }
  }

  public static final class Companion
  {
    public Companion()
    {
    }

    public final Intent buildRequestIntent(String[] permissions) {
      Intrinsics.f(permissions, "input");
      // parseResult reads the permissions back under this same extra key.
      Intent intent = (new Intent("androidx.activity.result.contract.action.REQUEST_PERMISSIONS")).putExtra("androidx.activity.result.contract.extra.PERMISSIONS", permissions);
      Intrinsics.e(intent, "Intent(ACTION_REQUEST_PE\u2026EXTRA_PERMISSIONS, input)");
      return intent;
    }
  }
}
