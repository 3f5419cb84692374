/*
 * Passes a caller-built Intent straight through to be launched, and wraps whatever comes back,
 * result code and data Intent, in an ActivityResult without interpreting either.
 */
package app.contract;

import android.content.Context;
import android.content.Intent;

import androidx.activity.result.ActivityResult;

import kotlin.jvm.internal.Intrinsics;

public final class StartActivityForResult extends ActivityResultContract
{
  public static final StartActivityForResult.Companion Companion = new StartActivityForResult.Companion();

  @Override
  public Intent createIntent(Context context, Object input)
  {
    return this.buildIntent(context, (Intent)input);
  }

  public Intent buildIntent(Context context, Intent input)
  {
    Intrinsics.checkNotNullParameter(context, "context");
    Intrinsics.checkNotNullParameter(input, "input");
    // Input is returned unchanged; context is only null-checked.
    return input;
  }

  @Override
  public ActivityResult parseResult(int resultCode, Intent intent)
  {
    // Cancelled results are wrapped like any other; callers must inspect the code.
    return new ActivityResult(resultCode, intent);
  }

  public static final class Companion
  {
    public Companion() {}
  }
}
