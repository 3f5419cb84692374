package app.libs;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.viewmodel.CreationExtras;

import sd.l_2;

import libs.Libs;
import appresources.LibsConfig;

/**
 * Every call builds the same WrappedText from the three values stored here, whatever class is
 * requested.
 */
public final class LibsViewModelFactory implements ViewModelProvider.Factory {

    public final Context context;
    public final LibsConfig builder;
    public final Libs.LibsBuilder libsBuilder;

    public LibsViewModelFactory(Context context,
                                LibsConfig builder,
                                Libs.LibsBuilder libsBuilder) {

            l_2.f(context, "context");
            l_2.f(builder, "builder");
            l_2.f(libsBuilder, "libsBuilder");
        this.context = context;
        this.builder = builder;
        this.libsBuilder = libsBuilder;
    }

    /**
     * Creates the view model from the stored context and builders; the requested class is only null-checked.
     *
     * @param modelClass a {@code Class} whose instance is requested
     * @param <T> The type parameter for the ViewModel.
     * @return a newly created ViewModel
     */
    @NonNull
    @Override
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {

            l_2.f(modelClass, "modelClass");
        // The cast is unchecked, so a mismatch between the requested class and WrappedText only
        // shows where the caller uses the result.
        return (T) new WrappedText(context, builder, libsBuilder);
    }

    @NonNull
    @Override
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass, @NonNull CreationExtras extras) {
        // The interface default forwards to the one-argument create, so the extras are ignored.
        return ViewModelProvider.Factory.super.create(modelClass, extras);
    }
}
