/*
 * Shows the first tutorial step with its own layout. It fills the message and image from the
 * arguments by the same rules as the regular step fragment, with each key optional and checked on
 * its own.
 */
package app.dialog2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.text.HtmlCompat;
import androidx.fragment.app.Fragment;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import si.melnerix.apat.R;

public final class DemoStepInitialFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container.
        View view = inflater.inflate(R.layout.fragment_demo_step_initial, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Bundle arguments;
        arguments = this.getArguments();
        if (arguments != null) {
            // The message is set only when "textid" exists; a missing key leaves the layout's text
            // untouched.
            Bundle textArgs = arguments.containsKey("textid") ? arguments : null;
            if (textArgs != null) {
                TextView msgView = (TextView) view.findViewById(R.id.msg);
                String text = textArgs.getString("textid");
                Intrinsics.checkNotNull(text);
                // Newlines are turned into <br/> first, since HTML parsing would otherwise
                // collapse them; "A\nB" renders as two lines.
                String html = StringsKt.replace(text, "\n", "<br/>", false);
                msgView.setText(HtmlCompat.fromHtml(html, 63));
            }
        }

        arguments = this.getArguments();
        if (arguments != null) {
            Bundle imageArgs = arguments.containsKey("imageid") ? arguments : null;
            if (imageArgs != null) {
                ImageView imageView = (ImageView) view.findViewById(R.id.image);
                // "imageid" must be a drawable resource id, because it is looked up with
                // getResources().getDrawable.
                int imageId = imageArgs.getInt("imageid");
                imageView.setImageDrawable(this.getResources().getDrawable(imageId));
            }
        }

    }
}
