/*
 * Runs the startup data load off the main thread and reports progress and completion to whichever
 * listener is attached at the time. startLoading runs a LoadTask whose background step sets the
 * interlayer language, then loads parameters, measurements and the two translator objects in that
 * order, publishing progress as it goes. The fragment is retained across configuration changes, so
 * a recreated activity can attach a new listener and read getResult and hasResult.
 */
package si.melnerix.apat;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import androidx.fragment.app.Fragment;

import java.util.Locale;

import app.localization.Localization;
import app.localization.LocalizationException;

import si.melnerix.aPATInterLayerLibrary.InterLayerBase;

/**
 * This fragment controls the async loading of data.
 */
public class DataLoadFragment extends Fragment {
    /*
     * Callback interface for load result and progress
     * */
    public interface LoadListener {
        void onLoaded(Double load);
        void onProgress(int progress);
    }

    /*
     * Async load task...
     */
    public class LoadTask extends AsyncTask<Void, Integer, Double> {

        @Override
        public Double doInBackground(Void... voids) {

            String language = Localization.resolveLanguageCode(Locale.getDefault().getLanguage(), Locale.getDefault().getCountry());
            try {
                InterLayerBase.setInterlayerLanguage(language);
            } catch (LocalizationException e) {
                // An unsupported language is only logged, and loading continues regardless.
                Log.e("MDB Loading>", "Trying to set unsupported language");
            }

            // Progress steps 0, 20, 40, 60 and 100 are percentages; 100 is published before the
            // loaded flag is set.
            publishProgress(0);

            InterLayerBase.getInterLayer().getDataBaseParametersForPAT();
            Log.i("MDB Loading>",  "**Loaded parameters");

            publishProgress(20);

            InterLayerBase.getInterLayer().getMeasurementsForPAT();
            Log.i("MDB Loading>", "**Loaded Measurements");

            publishProgress(40);

            InterLayerBase.getInterLayer().loadOldMeasurementObjects("DeltaPat");
            Log.i("MDB Loading>", "**Loaded delta translator");

            InterLayerBase.getInterLayer().loadOldMeasurementObjects("SigmaPat");
            Log.i("MDB Loading>", "**Loaded Sigma translator");

            publishProgress(60);

            Log.i("MDB Loading>", "**Setting interlayer");

            publishProgress(100);

            PatApplication.setDataLoaded( true );

            // The constant 1.0 is what hasResult later sees as not NaN.
            return 1.0d;
        }

        @Override
        public void onPostExecute(Double load)
        {
            result = load;
            // Clearing loadTask marks that no load is running; with no activity attached the
            // listener is null, and only result keeps the outcome.
            loadTask = null;
            if (listener != null)
                listener.onLoaded( result );
        }

        @Override
        public void onProgressUpdate(Integer... prog)
        {
            if (listener != null)
                listener.onProgress( prog[0] );
        }

    }

    /**
     * NaN means no load has finished yet; hasResult tests for it.
     */
    public Double result = Double.NaN;
    public LoadListener listener;
    public LoadTask loadTask;

    @Override
        public void onAttach(Activity activity)
        {
            super.onAttach(activity);
            setRetainInstance(true);
        }

        public Double getResult()
        {
            return result;
        }

        public boolean hasResult()
        {
            return !Double.isNaN(result);
        }

        public void clearListener()
        {
            this.listener = null;
        }

        public void setListener(LoadListener listener)
        {
            this.listener = listener;
        }

        public void startLoading()
        {
            // Each call creates and executes a new LoadTask.
            loadTask = new LoadTask();
            loadTask.execute();
        }
    }
