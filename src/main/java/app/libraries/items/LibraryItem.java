/*
 * Shows one library as a list row. bindHolder sets the library name and attaches a click listener
 * only when a license is found and either its URL is non-empty or license display is enabled in
 * LibsConfig. A click is recorded on LibsTracker and then calls openLicense, which shows the
 * license text in a dialog or opens the license URL in another activity. LibraryViewHolder
 * requires the row layout's root to be a TextView and colors it from a theme attribute.
 */
package app.libraries.items;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.list.LayoutItem;

import appresources.ItemTypes;
import appresources.LayoutIds;
import appresources.LibsConfig;
import appresources.LibsTracker;
import appresources.StyleableIds;

import dialog.DialogBuilder;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import model.License;
import model.Library;

import text.HtmlFormatter;

import util.LicenseUtils;
import util.ThemeHelper;

public final class LibraryItem extends LayoutItem<LibraryItem.LibraryViewHolder>  {
   public final Library library;
   public final LibsConfig builder;

   public LibraryItem(Library library, LibsConfig libsBuilder) {
      super();
      Intrinsics.checkNotNullParameter(library, "library");
      Intrinsics.checkNotNullParameter(libsBuilder, "libsBuilder");
      this.library = library;
      this.builder = libsBuilder;
   }

   /**
    * Static so the click lambda can pass along the item, context and view; only the item and
    * context are used.
    */
   public static final void onLibraryClick(LibraryItem item, Context ctx, View view) {
      Intrinsics.checkNotNullParameter(item, "");
      LibsTracker.instance.record();
      Intrinsics.checkNotNullExpressionValue(ctx, "ctx");
      item.openLicense(ctx, item.builder, item.library);
   }

   private final void openLicense(Context ctx, LibsConfig libsBuilder, Library lib) {
      try {
         // The dialog is used only when license display is enabled and the license has non-empty
         // text; in every other case control falls through to the URL intent.
         if (libsBuilder.isLicenseEnabled()) {
            License license = LicenseUtils.findLicense(lib);
            if (license != null) {
               CharSequence charSequence = license.getLicenseText();
               if ((charSequence != null ? charSequence.length() : 0) > 0) {
                  DialogBuilder builder = new DialogBuilder(ctx);
                  License it = LicenseUtils.findLicense(lib);
                  // The dialog shows the loaded license content, while getLicenseText only decides
                  // whether a dialog appears; a null load result is replaced before HTML
                  // formatting.
                  String text = it != null ? LicenseUtils.loadText(it) : null;
                  builder.setMessage(HtmlFormatter.fromHtml(text != null ? text : "", 0));
                  builder.create().show();
                  return;
               }
            }
         }
         License urlLicense = LicenseUtils.findLicense(lib);
         // Opens the license URL with ACTION_VIEW; any exception from here or from the dialog
         // path, such as no activity able to open the link, is caught and dropped so a click does
         // not crash the list.
         Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(urlLicense != null ? urlLicense.getLicenseUrl() : null));
         ctx.startActivity(intent);
      } catch (Exception e) {
         // failures while showing the license are ignored
      }
   }

   @Override
   public int getType() {
      return ItemTypes.library_simple_item_id;
   }

   @Override
   public void bindViewHolder(RecyclerView.ViewHolder holder, List payloads) {
      // Unchecked cast: the adapter must pair this item with the holder created by getViewHolder.
      bindHolder((LibraryItem.LibraryViewHolder)holder, payloads);
   }

   @Override
   public int getLayoutRes() {
      return LayoutIds.listitem_minimal_opensource;
   }

   public void bindHolder(LibraryItem.LibraryViewHolder holder, List payloads) {
      Intrinsics.checkNotNullParameter(holder, "holder");
      Intrinsics.checkNotNullParameter(payloads, "payloads");
      super.bindViewHolder(holder, payloads);
      Context ctx = holder.itemView.getContext();
      holder.getTitleView().setText(this.library.getName());
      if (LicenseUtils.findLicense(this.library) != null) {
         License license = LicenseUtils.findLicense(this.library);
         String url = license != null ? license.getLicenseUrl() : null;
         boolean clickable;
         // The row is clickable unless the URL is missing or empty and license display is
         // disabled; for example, a license with a URL stays clickable even when display is off.
         if ((url == null || url.length() <= 0) && !this.builder.isLicenseEnabled()) {
            clickable = false;
         } else {
            clickable = true;
         }

         if (clickable) {
            holder.itemView.setOnClickListener(view -> onLibraryClick(this, ctx, view));
         }
      }
   }

   public final Library getLibrary() {
      return this.library;
   }

   @Override
   public LibraryItem.LibraryViewHolder getViewHolder(View view) {
      Intrinsics.checkNotNullParameter(view, "");
      return new LibraryItem.LibraryViewHolder(view);
   }

   public static final class LibraryViewHolder extends RecyclerView.ViewHolder  {

      public TextView titleView;

      public LibraryViewHolder(View itemView) {
         super(itemView);
         Intrinsics.checkNotNullParameter(itemView, "itemView");
         // The row view itself serves as the title, so the layout root must be a TextView or this
         // cast throws ClassCastException.
         titleView = (TextView) itemView;
         final Context ctx = itemView.getContext();
         Intrinsics.checkNotNullExpressionValue(ctx, "ctx");
         // Callback for ThemeHelper.withAttributes: it receives the styled attributes and sets the
         // title's text color from the open-source title attribute.
         final class TitleColorLambda extends Lambda<Unit> implements Function1<TypedArray, Unit> {
            TitleColorLambda() {
               super(1);
            }

            public final void applyTextColor(TypedArray attrs) {
               Intrinsics.checkNotNullParameter(attrs, "");
               getTitleView().setTextColor(attrs.getColorStateList(StyleableIds.AboutLibraries_aboutLibrariesOpenSourceTitle));
            }

            @Override
            public Unit invoke(TypedArray p1) {
               this.applyTextColor(p1);
               return Unit.INSTANCE;
            }
         }
         Function1<TypedArray, Unit> applyTextColor = new TitleColorLambda();
         ThemeHelper.withAttributes(ctx, null, 0, 0,applyTextColor, 7, null);
      }

      public final TextView getTitleView() {
         return titleView;
      }
   }
}
