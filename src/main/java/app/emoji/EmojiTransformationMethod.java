/*
 * Wraps another TransformationMethod and, outside edit mode, passes its output through EmojiCompat
 * once EmojiCompat has finished loading, so emoji processing is layered on top of the wrapped
 * transformation. Focus changes are forwarded to the wrapped method.
 */
package app.emoji;

import android.graphics.Rect;
import android.text.method.TransformationMethod;
import android.view.View;

import androidx.emoji2.text.EmojiCompat;

public class EmojiTransformationMethod implements TransformationMethod {

    /**
     * May be null, in which case both methods act as if nothing were wrapped.
     */
    public final TransformationMethod wrapped;

    public EmojiTransformationMethod(TransformationMethod wrapped) {
        this.wrapped = wrapped;
    }

    public TransformationMethod getWrapped() {
        return this.wrapped;
    }

    @Override
    public CharSequence getTransformation(CharSequence charSequence, View view) {
        CharSequence charSequence2 = charSequence;
        // In the layout editor preview the text is returned untouched, before EmojiCompat is
        // consulted.
        if (view.isInEditMode()) {
            return charSequence2;
        }
        TransformationMethod transformationMethod = this.wrapped;
        CharSequence transformation = transformationMethod != null ? transformationMethod.getTransformation(charSequence2, view) : charSequence2;
        if (transformation == null) {
            return null;
        }
        // 1 is EmojiCompat.LOAD_STATE_SUCCEEDED; in any other state the wrapped result is returned
        // without processing.
        if (EmojiCompat.get().getLoadState() != 1) {
            return transformation;
        }
        return EmojiCompat.get().process(transformation);
    }

    @Override
    public void onFocusChanged(View view, CharSequence charSequence, boolean z, int i, Rect rect) {
        TransformationMethod transformationMethod = this.wrapped;
        if (transformationMethod != null) {
            transformationMethod.onFocusChanged(view, charSequence, z, i, rect);
        }
    }
}
