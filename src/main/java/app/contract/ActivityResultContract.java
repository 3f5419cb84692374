/*
 * Base for contracts that turn an input into an Intent to launch and turn the returned code and
 * Intent back into a result, optionally answering at once without launching.
 */
package app.contract;

import android.content.Context;
import android.content.Intent;

import kotlin.jvm.internal.Intrinsics;

public abstract class ActivityResultContract
{
  public abstract Intent createIntent( Context context, Object input );

  // No synchronous result by default
  public SynchronousResult getSynchronousResult( Context context, Object input )
  {
    Intrinsics.checkNotNullParameter(context, "context");
    // Null tells the caller to launch the Intent from createIntent.
    return null;
  }

  public abstract Object parseResult( int resultCode, Intent intent );

  public static final class SynchronousResult
  {
    public final Object value;


    public SynchronousResult(Object value)
    {
      this.value = value;
    }

    public final Object getValue()
    {
      return this.value;
    }
  }
}
