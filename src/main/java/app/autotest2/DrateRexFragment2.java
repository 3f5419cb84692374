/*
 * Edits one stored autotest as an expandable list of test tables, reading and writing its test
 * code through AutotestDatabase. onActivityCreated fixes the autotest id. onResume opens the
 * database, reads the arguments and calls setupList, which binds the shared groups list to an
 * AutotestAdapter and starts loadAutotests. The loader picks a definitions asset by instrument
 * model, overlays the test code on copies of its tables and refills groups. Model 22 codes are
 * fixed-width strings decoded by applySigmaTestCode and mapTestCodeChar and built by saveTestCode;
 * model 86 codes are parsed by AutotestUtils and rebuilt from table record strings. Each group
 * collapse saves.
 */
package app.autotest2;

import android.database.DataSetObserver;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import logging.AppLogger;

import autotest2.ParameterDefinition;
import autotest2.ParameterDefinition.ValueDefinition;
import autotest2.TableDefinition;
import autotest2.AutotestDefinitions;
import autotest2.AutotestUtils;

import app.appliance.RegionHelper;
import autotest.storage.AutotestDatabase;
import payload.VersionedPayloadParser;
import app.util.AsyncCaller;
import app.util.LogTag;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

import si.melnerix.apat.PatApplication;
import si.melnerix.apat.R;

/** Fragment for editing an autotest. It lists all the items grouped by tests
 * and stores the selected values as a test code.
 */
public class DrateRexFragment2 extends Fragment {
	
	/**
	 * Created anew in every onResume and closed in onPause, so it is null before the first resume
	 * and closed while paused.
	 */
	public AutotestDatabase database = null;
	/**
	 * Set in onActivityCreated from saved state or the "index" argument; setupList only starts
	 * loading when it is zero or more.
	 */
	public long autotestId;
	
	public String logTag = LogTag.getLogTag() + "/" + DrateRexFragment2.class.getSimpleName();
	/**
	 * When true, adds Log.d output while decoding and saving test codes.
	 */
	public boolean debug = false;
	
	/**
	 * Chooses both the definitions asset and the test code format; only 22 and 86 are handled, and
	 * any other value loads an empty list and saves nothing. onResume falls back to 86 when the
	 * argument is missing.
	 */
	public int instrumentModel;
	/**
	 * Only read for model 22, where it selects the welding asset and the 35-character code instead
	 * of the 41-character one.
	 */
	public boolean welding;
	
	/**
	 * For model 86, a value above 0.0 loads the QRCODE_VER33 definitions, otherwise QRCODE_VER3;
	 * it is also handed to the adapter.
	 */
	public double firmwareVersion;
	
	/**
	 * Raw list of TableDefinition copies. The same instance is given to the adapter, so loaded
	 * results are copied into it rather than assigned.
	 */
	public List groups;
	public ExpandableListView listView;
	/**
	 * Expansion state from the saved bundle, reapplied after each load; null on a fresh start.
	 */
	public boolean[] expandedGroups;
	public AutotestAdapter adapter;
	
	/**
	 * Static, so it is shared by every instance of this fragment; set in onResume and passed with
	 * the id on every database read and write.
	 */
	public static String instrumentTitle;
	
	/**
	 * When true, the test code comes from data instead of the database and the activity title is
	 * left unchanged.
	 */
	public boolean justCheckAutotest;
	
	// - if we are just viewing autotest this holds its test code
	public String data;

	/** Names translated into string resource id.
	 */
	public static HashMap autotestNameToResId = new HashMap() {{
		// Double-brace initialization builds an anonymous HashMap subclass holding boxed Integer
		// ids. Several names share one id, for example "VoltageTest" and "Voltage", and "ILEAKW"
		// is put twice with the same id, so the later put just replaces it.
		put("VoltageTest", R.string.FNvoltagetest);
		put("Voltage", R.string.FNvoltagetest);
		put("Insulation", R.string.FNinsulation);
		put("Insulation-S", R.string.FNinsulations);
		put("CurrentTest", R.string.FNcurrenttest);
		put("SubLeakage", R.string.FNsubleakage); 
		put("SubLeakage-S", R.string.FNsubleakages); 
		put("EarthBond", R.string.FNearthbond);
		put("EarthBond1",R.string.FNearthbond1);
		put("PolarityTest", R.string.FNpolaritytest);
		put("VisualInspection", R.string.FNvisualinspection);
		put("FunctionalTest", R.string.FNfunctionaltest);
		put("DifLeakage", R.string.FNdifleakage);
		put("TouchLeakage", R.string.FNtouchleakage);
		put("LoadPower", R.string.FNloadpower);
		put("RCD", R.string.FNrcd);
		put("Current", R.string.FNcurrent);
		put("Enh. TRMS test", R.string.FNSocket);
		put("InsulationProbe", R.string.FNinsulations);
		put("Leakage",R.string.FNleakage);
		put("ClampCurrent", R.string.FNclampcurrent);
		put("ILEAKW", R.string.FNileakw);
		
		put ("IDIFF", R.string.FNidiff);
		put ("RISOLNW", R.string.FNrisolnw);
		put ("RISOLNPE",R.string.FNrisolnpe);
		put ("RISOLNP",  R.string.FNrisolnp);
		put ("ITOUCH",  R.string.FNitouch);
		put ("ILEAKW", R.string.FNileakw);
		put ("ICLAMP",  R.string.FNiclamp);
		put ("NOLOAD", R.string.FNnoload);
		put("VisualInspectionW",R.string.FNvisualinspection);
		put ("RPE", R.string.FNrpe);
		put ("RISOWPE", R.string.FNrisowpe);
	}};
	
	/**
	 * Packs all construction data into the argument bundle so it survives recreation; the keys
	 * must match those read in readAutotestIdArg and onResume.
	 */
	public static DrateRexFragment2 newInstance(long index,
			int instrumentModel, boolean welding, boolean justCheckAutotest,
			double fw) {
		
		DrateRexFragment2 f = new DrateRexFragment2();
		Bundle args = new Bundle();
		args.putLong("index", index);
		args.putInt("instrumentModel", instrumentModel);
		args.putDouble("fw", fw);
		args.putBoolean("welding", welding);
		args.putBoolean("justCheckAutotest", justCheckAutotest);
		
		f.setArguments(args);
		return f;
	}

	public long readAutotestIdArg() {
		// A missing "index" argument yields 0, which still counts as a loadable id in setupList.
		autotestId = Long.valueOf(getArguments().getLong("index", 0));
		return autotestId;
	}
	public void showTitle(long autotestId) {
		// The database is opened again here; on failure a toast is shown and the title stays as it
		// was. The name lookup uses the static instrumentTitle, so this must run after onResume
		// has set it.
		if (!database.openDB()) {
			Log.e(logTag, "Problem opening database for autocomplete list");
			Toast.makeText(getActivity(), R.string.error_opening_database_toast,
					Toast.LENGTH_LONG).show();
			return;
		}

		String title = database.getAutotestNameById(String.valueOf(autotestId),instrumentTitle);
		getActivity().setTitle(title);
	}
	
	
	/**
	 * Force expand of groups for list expand at restore time
	 */
	public void restoreExpandedGroups(boolean[] expanded) {
		// Indices refer to the groups just loaded, so this only makes sense after applyLoaded has
		// refilled groups; a null or empty array expands nothing.
		if (expanded != null && expanded.length > 0) {
			for (int i = 0; i < expanded.length; i++) {
				if (expanded[i])
					listView.expandGroup(i);
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        ViewGroup root = (ViewGroup) inflater.inflate(
                R.layout.autotest_editor_layout, container, false);
        return root;
	}
	
	public boolean[] captureExpandedGroups() {
		// The array length equals the adapter's current group count, so the saved state matches
		// the list as loaded at save time.
		boolean[] expanded = new boolean[adapter.getGroupCount()];
		for (int i =0 ;i<adapter.getGroupCount();i++) {
			expanded[i] = listView.isGroupExpanded(i);
		}
		return expanded;
	}


	@Override
	public void onPause() {
		super.onPause();


		// The null check covers a pause before any onResume has created the database.
		if (database!=null)
			database.closeDB();
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// restore state
        if (savedInstanceState != null) {
            // Saved state wins over the arguments, so after recreation the id comes from the
            // bundle written by saveState. onActivityCreated runs before onResume, so autotestId
            // is set before setupList uses it.
            autotestId = savedInstanceState.getLong("selected_autotest_id");
            expandedGroups = savedInstanceState.getBooleanArray("expanded_groups");
		} else {
			readAutotestIdArg();
		}
	}	
	
	@Override
	public void onResume() {
		super.onResume();
		
		
		// A new database object per resume pairs with the close in onPause. A failed open only
		// shows a toast; the rest of onResume still runs, and the loader will read through this
		// object.
		database = new AutotestDatabase(getActivity());

		if (!database.openDB()) {
			Log.e(logTag, "Problem opening database for autocomplete list");
			Toast.makeText(getActivity(), R.string.error_opening_database_toast,
					Toast.LENGTH_LONG).show();
		}

		instrumentModel = getArguments().getInt("instrumentModel", 86);
		welding = getArguments().getBoolean("welding", false);
		
		firmwareVersion = getArguments().getDouble("fw", 0.0);
		
		justCheckAutotest = getArguments().getBoolean("justCheckAutotest", false);
		
		data = getArguments().getString("data");
		
		// This AutotestUtils is the one in app.autotest, not the imported autotest2 class. The
		// title must be set before setupList starts the loader that uses it.
		instrumentTitle = app.autotest.AutotestUtils.getProductName(instrumentModel, welding);

		// setupList needs the view from onCreateView and the fields read above; the title is
		// skipped when only viewing a passed-in code.
		setupList();
		if (!justCheckAutotest)
			showTitle(autotestId);
		
	}

	/**
	 * Prepares model 86 groups. Tables with id 72 are removed from the passed list itself before
	 * copying. A non-empty test code is overlaid by applyParsedValues; an empty one yields plain
	 * copies of the defaults.
	 */
	private List prepareGroups(LinkedList<TableDefinition> definitions,
			String testCode) {

		// remove tables with id 72
		for (int i = 0; i < definitions.size(); i++) {
			if (definitions.get(i).id == 72) {
				definitions.remove(i);
			}
		}
		
		if (testCode.length()>0) {
			return applyParsedValues(definitions, testCode);	
		} else {
			
			List<TableDefinition> newList = new ArrayList<TableDefinition>();
					
			for (TableDefinition tableDef : definitions) {
				// copy of definitions
				newList.add(new TableDefinition(tableDef));
			}
			
			return newList;
			
		}
		

	}

	
	/**
	 * Prepares model 22 groups. Type 11 tables are kept only when the stored region code has
	 * category 0x200 and variant 0. A non-empty test code is then decoded by applySigmaTestCode;
	 * an empty one yields copies of the remaining defaults.
	 */
	private List filterByRegion(LinkedList<TableDefinition> definitions,
			String testCode) {

		String region = PreferenceManager.getDefaultSharedPreferences(PatApplication.getContext()).getString("region", RegionHelper.defaultRegion);
		
		RegionHelper.RegionCode regionCode = new RegionHelper.RegionCode(region);

		boolean australiaNzEnabled = false;
		if (regionCode.category == 0x200 && regionCode.variant==0) {
			australiaNzEnabled = true;
		}

		if (testCode.length()>0) {
			return applySigmaTestCode(definitions, testCode, australiaNzEnabled);
		} else {
			List<TableDefinition> newList = new ArrayList<TableDefinition>();
					
			for (TableDefinition tableDef : definitions) {
				
		    	if (!australiaNzEnabled && tableDef.type == 11) {
		    		continue;
		    	}
				
				// copy of definitions
				newList.add(new TableDefinition(tableDef));
			}
			
			return newList;
			
		}
		

	}

	private void loadAutotests() {
		
		// The progress indicator is turned off again in both applyLoaded and onFailure.
		getActivity().setProgressBarIndeterminateVisibility(true);
		AsyncCaller.execute2(new AsyncCaller.Task() {

			@Override
			public List call() throws IOException,
					ParserConfigurationException, SAXException {
				
				// The code comes from the data argument when only viewing, otherwise from the
				// database row for this id and instrument title.
				String testCode = "";
				
				if (isJustCheckAutotest(DrateRexFragment2.this)) {
					testCode = getData(DrateRexFragment2.this);
				} else {
					testCode = getDatabase(DrateRexFragment2.this).getAutotestDataById(
							getAutotestId(DrateRexFragment2.this),
							getInstrumentTitle());
				}
				
				
				// Model 22 goes through filterByRegion and model 86 through prepareGroups; any
				// other model falls through to the empty list below.
				switch(instrumentModel) {
				case 22:
					if (welding) {
						LinkedList<TableDefinition> definitions = 
							AutotestDefinitions.load(app.autotest.AutotestUtils.openSigmaWeldingAsset())
							.getDefinitions().getTables();
						
						return filterList(DrateRexFragment2.this, definitions, testCode);
					} else {
						
						LinkedList<TableDefinition> definitions = 
							AutotestDefinitions.load(app.autotest.AutotestUtils.openSigmaAsset())
							.getDefinitions().getTables();
						
						return filterList(DrateRexFragment2.this, definitions, testCode);
					}
				case 86:
					// firmwareVersion defaults to 0.0 when the argument is missing, which selects
					// the QRCODE_VER3 definitions.
					LinkedList<TableDefinition> definitions = 
						(getFirmwareVersion(DrateRexFragment2.this)>0.0) ? AutotestDefinitions.load(app.autotest.AutotestUtils.openDefinitionAsset(VersionedPayloadParser.VersionType.QRCODE_VER33)).getDefinitions()
					   .getTables() :
						AutotestDefinitions.load(app.autotest.AutotestUtils.openDefinitionAsset(VersionedPayloadParser.VersionType.QRCODE_VER3)).getDefinitions()
				       .getTables(); 
					return filterAutotests(DrateRexFragment2.this, definitions, testCode);
				default:
					break;
				}
				return new ArrayList<TableDefinition>();
			}
			

		}
		, new AsyncCaller.Callback() {

			@Override
			public void onProgress(String message) {
			}

			@Override
			public void onSuccess(Object result) {
				applyLoaded((List)result);
			}

			@Override
			public void onFailure(Exception e) {
				// Uses the application context for the toast and its text. The exception is logged
				// and the progress indicator reset, while groups keep their previous content.
				Toast.makeText(PatApplication.getContext(),PatApplication.
						getAppResources().getString(R.string.error_loading_autotest),
						Toast.LENGTH_LONG).show();
				Log.e(getLogTag(DrateRexFragment2.this), "Error loadin autotest in editor:" + e);
				AppLogger.getInstance().logException(e);
				getActivity().setProgressBarIndeterminateVisibility(false);
			}
			
			public void applyLoaded(List groups) {
				// Clearing and refilling keeps the list instance the adapter holds. Expansion is
				// restored before notifyDataSetChanged so the adapter redraws with it.
				getGroups(DrateRexFragment2.this).clear();
				getGroups(DrateRexFragment2.this).addAll(groups);
				
				getActivity().setProgressBarIndeterminateVisibility(false);
				restoreExpandedGroups(getExpandedGroups(DrateRexFragment2.this));
				getAdapter(DrateRexFragment2.this).notifyDataSetChanged();				
			}
		});
	}
		

	/**
	 * Overlays a model 86 test code on copies of the default tables. Each copy is compared with
	 * every parsed table of the same type. A type 8 match is enabled and takes the parsed values
	 * whatever its subtype; any other type also needs an equal subtype. When several parsed tables
	 * match, the last one's values remain, and tables with no match keep their default values.
	 */
	private List applyParsedValues(LinkedList<TableDefinition> 
		definitions, String testCode) {
		// at this point we have list of default definitions of autotests
		AutotestUtils.ParseResult parsed = AutotestUtils.parseDefinitions(testCode, definitions);
		
		// A status of -1 only triggers a toast on the UI thread; the parsed definitions are still
		// applied.
		if (parsed.status == -1) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(getActivity().getApplicationContext(), "There was error parsing some of downloaded autotests.", Toast.LENGTH_LONG).show();
				}
			});
		}
				
		// at first we create new model for ui
		List newList = new ArrayList<TableDefinition>();
		
		// copy of definitions
		for (TableDefinition tableDef : definitions) {
			// These copies are what the list shows; parsed.definitions only supplies selected
			// values.
			newList.add(new TableDefinition(tableDef));		
		}
		
		// go through defaults
		for (TableDefinition tab : (List<TableDefinition>)newList) {
			
			boolean visualInspection = false;
			
			if (tab.type == 8) {
				visualInspection = true;
			} 
			
			// cycle through parsed autotests
			for (TableDefinition tab2: (List<TableDefinition>) parsed.definitions) {
				
				// check for type
				if (tab.type == tab2.type) {

					// type 8 is enabled whatever its subtype
					if (visualInspection) {
						tab.setEnabled(true);
						
						copyFieldValues((List<ParameterDefinition>) tab.getValues(), (List<ParameterDefinition>) tab2.getValues());
					}
					
					// check for subtype	
					if (tab.subtype == tab2.subtype) {

						tab.setEnabled(true);
						
						copyFieldValues((List<ParameterDefinition>) tab.getValues(), (List<ParameterDefinition>) tab2.getValues());
					}					
				}
			}
		}
	
		return newList;
	}
	

	

	/**
	 * Decodes a model 22 code onto copies of the default tables, dropping type 11 unless
	 * australiaNzEnabled. Each parameter's 1-based index names its character, so index 5 reads
	 * testCode.charAt(4). A code shorter than the largest index makes charAt throw
	 * StringIndexOutOfBoundsException out of the loader. Every parameter then gets its
	 * selectedValue from matchFieldValue.
	 */
	private List applySigmaTestCode(LinkedList<TableDefinition> definitions,
			String testCode, boolean australiaNzEnabled) {

		// at first we create new model for ui
		List newList = new ArrayList<TableDefinition>();
		
		// copy of definitions
		for (TableDefinition tableDef : definitions) {
	    	if (!australiaNzEnabled && tableDef.type == 11) {
	    		continue;
	    	}
			
			newList.add(new TableDefinition(tableDef));
		}
		
		if (debug) Log.d(logTag, "Sigma testcode> " + testCode); 
		
		// go through defaults
		for (TableDefinition tab : (List<TableDefinition>)newList) {
		
			for (ParameterDefinition def : (List<ParameterDefinition>) tab.values) {
				
				// parameter 154 holds the enabled state of the test
				if (def.newMoParameterId == 154) {

					int charPos = def.index - 1;

					if (tab.type != 8 && tab.type != 1) {
						
						// getNumericValue gives 0 for '0', the digit for '1' to '9' and 10 or more
						// for letters, so any digit above zero or any letter enables the table.
						// For example, '3' enables it and '0' leaves it unchanged.
						int c = Character.getNumericValue( testCode.charAt(charPos));
						
						if (c > 0) {
							tab.setEnabled(true);
						}

						if (!matchFieldValue(def, testCode, def.index - 1, tab.type)) {
							Log.e(logTag,"Didnt find autotest value for:" + tab.name + " " + def + 
									"testcode char> " + c + " testcode " + testCode);
						}
						
					} else {

						char testCodeCh = testCode.charAt(charPos);
						
						if (tab.type == 8) {
							
							if (testCodeCh ==  'J' || testCodeCh ==  'K' || testCodeCh == 'N' || testCodeCh ==  'O') {
								tab.setEnabled(true);
							}
							
						}
						
						if (tab.type == 1) {
							if (testCodeCh ==  'I' || testCodeCh ==  'K' || testCodeCh == 'M' || testCodeCh ==  'O') {
								tab.setEnabled(true);
							}
						}
					}
					
					
				}
				
				// checking for value
				if (!matchFieldValue(def, testCode, def.index - 1, tab.type)) {
					Log.e(logTag,"Didnt find autotest value for:" + tab.name + " " + def + 
							"testcode char> " + testCode.charAt(def.index - 1) + " testcode " + testCode);
				}
			}
		}
		
		return newList;
	}


	
	/**
	 * The character at position is mapped once per candidate value and compared with the first
	 * character of each value's index. The first match becomes a new selectedValue and returns
	 * true; with no match, the existing selectedValue is left in place and false is returned.
	 */
	private boolean matchFieldValue(ParameterDefinition def, String testCode, int position, int type) {
		char testCodeCh = testCode.charAt(position);
			
		for (ValueDefinition v : (List<ValueDefinition>) def.getValues()) {
			
			char testCodeCh2 = mapTestCodeChar(def, testCode, position, type, testCodeCh);
			
			if (v.index.charAt(0) == (testCodeCh2)) {
					
					def.selectedValue = new ValueDefinition(v);
					return true;
			}
			
		}
		return false;
	}


	/** Maps a test code character to the value index used by the
	 * parameter definition.
	 */
	private char mapTestCodeChar(ParameterDefinition def, String testCode, 
			int position, int type, char testCodeCh) {

		// For the enabled parameter of types 1 and 8, the letter collapses to '1' or '0', so it
		// can match an enabled value indexed "1"; each type accepts its own four letters.
		if (type == 1 && def.newMoParameterId == 154) {

			if (debug) Log.d(logTag, "Sigma VISUAL enabled testcode char> " + testCodeCh + " at " + position);
			
			if (testCodeCh != 'I' &&
					testCodeCh != 'K' &&
					testCodeCh != 'M' &&
					testCodeCh != 'O') {
				
				testCodeCh = '0';
			} else {
				testCodeCh = '1';
			}
			
		
		} else if (type == 8 && def.newMoParameterId == 154) {

			if (debug) Log.d(logTag, "Sigma POLARITY enabled testcode char> " + testCodeCh + " at " + position);
			
			if (testCodeCh !=  'J' &&
					testCodeCh != 'K' &&
					testCodeCh != 'N' &&
					testCodeCh != 'O') {
					
				testCodeCh = '0';
			} else {
				testCodeCh = '1';
			}
		
			
		} else if (type == 2 || type == 11) {
			switch(def.newMoParameterId) {
			case 66:
				
				// Inverse of the index 3 and 22 encoding in saveTestCode, which writes selection
				// '1' as '3' or '4', '2' as 'C' or 'D', and '3' as 'G' or 'H'. For example, 'C'
				// maps back to '2'. Characters not listed pass through unchanged.
				switch(testCodeCh) {
					case '2':
					case '3':
					case '4':
						testCodeCh = '1';
						break;
					case 'B':
					case 'C':
					case 'D':
						testCodeCh = '2';
						break;
					case 'F':
					case 'G':
					case 'H':
						testCodeCh = '3';
						break;
				}
				break;

			case 40:
				// Position 2 holds the index 3 character, which saveTestCode writes as '4', 'D' or
				// 'H' only when the range value is 1.0 or more. In that case the range letters 'B'
				// to 'I' were stored as '1' to '8', and adding 17 restores them: for example, '1'
				// (49) + 17 = 66, which is 'B'.
				switch(testCode.charAt(2)) {
				case 'H':
				case 'D':
				case '4':
					// digits are shifted to letters
					if (testCodeCh <= '9') {
						testCodeCh += 17;
					}
					break;
				}
				break;
			}
		} else if (type == 3 || type == 13) {
			switch(def.newMoParameterId) {
			case 67:
				// Any digit maps to '1' and 'B' to 'L' map to '2'; other characters pass through
				// unchanged.
				switch(testCodeCh) {
					case '0':
					case '1':
					case '2':
					case '3':
					case '4':
					case '5':
					case '6':
					case '7':
					case '8':
					case '9': testCodeCh = '1'; break;
					case 'B':
					case 'C':
					case 'D':
					case 'E':
					case 'F':
					case 'G':
					case 'H':
					case 'I':
					case 'J':
					case 'K':
					case 'L':testCodeCh = '2';break;
				}	
				break;
				
			case 41:
				// Holds a char widened to int. Positions 3 and 33 are where saveTestCode writes
				// the index 4 and index 34 characters.
				int addition = 0;
				switch(type) {
				case 3:
					addition = testCode.charAt(3);
					break;
				case 13:
					addition = testCode.charAt(33);
					break;
				}
				// saveTestCode adds 18 to those characters when the paired d4_1 or d34_1 value is
				// '2', so '3' (51) is stored as 'E' (69); subtracting 18 here turns 'E' back into
				// '3'.
				switch(addition) {
					case 'B':
					case 'C':
					case 'D':
					case 'E':
					case 'F':
					case 'G':
					case 'H':
					case 'I':
					case 'J':
					case 'K':
					case 'L':
						testCodeCh -= 18;
						break;
				}
				break;
			}
		}
		
		
		return testCodeCh;
	}

	/**
	 * Called from every onResume, so each resume builds a new groups list, a new adapter and a new
	 * loader run. The listener given to the adapter invalidates the list views on expand and saves
	 * the test code on collapse.
	 */
	private void setupList() {
		// fill list
		groups = new ArrayList();
		
		listView = (ExpandableListView)getView().findViewById(R.id.expandableListDrateRex);
		// list adapter
		adapter = new AutotestAdapter(groups, firmwareVersion,
				getActivity(), new GroupListener() {
					
					@Override
					public void onGroupExpanded(int groupPosition) {
						getListView(DrateRexFragment2.this).invalidateViews();
					}
					
					@Override
					public void onGroupCollapsed(int groupPosition) {
						saveTestCode();						
					}
				});
		
		listView.setIndicatorBounds(0, 20);
		listView.setAdapter(adapter);
		
		listView.setChoiceMode(ExpandableListView.CHOICE_MODE_SINGLE);
		
		adapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				super.onChanged();
			}
		});
		
		// load autotests
		if (autotestId >= 0) {
			loadAutotests();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stores the id and expansion state under the keys onActivityCreated reads back.
		saveState(outState);
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * Implemented in setupList, where expansion redraws the list and collapse saves the test code.
	 */
	public interface GroupListener {
		void onGroupExpanded (int groupPosition);
		void onGroupCollapsed(int groupPosition);	
	}
	
	public static int resIdForName(String name) {
		// Unknown names fall back to R.string.unknown; the stored Integer is unboxed on return.
		if (autotestNameToResId.containsKey(name)) {
			int i = (Integer)autotestNameToResId.get(name);
			return i;
		} else {
			return R.string.unknown;
		}
	}
	
    /**
     * Used to save the current state of this list in a bundle.
     */
    private void saveState(Bundle outState) {
            // captureExpandedGroups needs the adapter and list view, so setupList must have run
            // before state is saved.
            outState.putLong("selected_autotest_id", autotestId);
            outState.putBooleanArray("expanded_groups", captureExpandedGroups());
    }
    
    /** Saves the current values as test code. */
    public static void commitValues(DrateRexFragment2 fragment) {
    	// Static entry point that writes the current selections to the database through
    	// saveTestCode.
    	fragment.saveTestCode();
    	
    }
    
    /**
     * Encodes the selections in groups for the current model and stores them under autotestId and
     * instrumentTitle; other models store nothing. Every parameter needs a selectedValue and, for
     * model 22, a 1-based index within the code length, or indexing throws.
     */
    public final void saveTestCode() {
    	// change 'values' in the model from this app
		switch(instrumentModel) {
		case 22:
			if (welding) {
				// 35 digits length for welding
				
				char[] testCode = new char[35];
				// Positions that no parameter writes stay '_'.
				Arrays.fill(testCode, '_');
				
				if (debug) Log.d(logTag, "Values changed");

				int modType = 0;

					for (TableDefinition group : (List<TableDefinition>)groups) {

						
						ArrayList<ParameterDefinition> values = group.getValueList();
						
						// Only a type 1, subtype 1 group decides the first character: a first
						// value of "1" gives 'I', otherwise 'H'. modType takes only 0 or 2 here,
						// so 'J' and 'K' are not produced.
						if (group.type == 1 && group.subtype == 1 ) {
							
							if (values.get(0).selectedValue.index.equals("1")) {
								modType = 2;
							} else {
								modType = 0;
							}
							
						}
						
						
						for (ParameterDefinition def : values) {
							
							testCode[def.index-1] = def.selectedValue.index.charAt(0);
						}
					}
					
					char modCh;
					
					switch(modType) {
					default:
					case 0:
						modCh = 'H';
						break;
						
					case 1:
						modCh = 'J';
						break;
					case 2:
						modCh = 'I';
						break;
					case 3:
						modCh = 'K';
						break;
					}
					
				// Written after the loop, so these three positions override whatever a parameter
				// put there.
				testCode[0] = modCh;
				
				testCode[19] = '0';
				
				testCode[20] = '0';
				
				
				String valuesString = new String(testCode);
				
	
				if (debug) Log.d(logTag, "TESTCODE W:" + valuesString);
				
				
				database.updateAutotestData(autotestId,
						 valuesString,
						instrumentTitle);
			} else {
				// 41 digits length
				
				char[] testCode = new char[41];
				// Positions 20 to 23 are preset and may be replaced by parameters whose index is
				// 21 to 24.
				Arrays.fill(testCode, '_');
					
					testCode[20] = 0x32;
					testCode[21] = 0x34;
					testCode[22] = 0x33;
					testCode[23] = 0x30;

				if (debug) Log.d(logTag, "Values changed");
				
				int polarityMod = 0;
				int visualMod = 0;

					for (TableDefinition group : (List<TableDefinition>)groups) {
						// Per-group state. A range at index 2 or 21 must come before its
						// evaluation at index 3 or 22 in the same group; otherwise eval1Range
						// stays 1 and the evaluation is written as '0'.
						int eval1Range = 1;
						char d4_1 = '*'; // '*' means not 0-9 so we know wehen we are ready to read d4 or d34
						char d4_0 = '*';
						char d34_0 = '*';
						char d34_1 = '*';						
						
						ArrayList<ParameterDefinition> values = group.getValueList();
						
						// visualMod 2 plus polarityMod 1 form the first character below; the last
						// type 1 or type 8 group seen decides each.
						if (group.type == 1) {
							
							if (values.get(0).selectedValue.index.equals("1")) {
								visualMod = 2;
							} else {
								visualMod = 0;
							}
							
						}
						
						if (group.type == 8) {
							if (values.get(0).selectedValue.index.equals("1")) {
								polarityMod = 1;
							} else {
								polarityMod = 0;
							}							
							
						}
						
						for (ParameterDefinition def : values) {

							// d4 range read for parameter 2 evaluated range
							if (def.index == 4) {
								
								// A pair is written only once both halves are seen in this group,
								// using the character of whichever came second. For example, d4_1
								// '2' followed by d4_0 '3' writes '3' + 18, which is 'E'.
								if (def.sigmaTestCode.equals("d4_1")) {
									d4_1 = def.selectedValue.index.charAt(0);
								}
								if (def.sigmaTestCode.equals("d4_0")) {
									d4_0 = def.selectedValue.index.charAt(0);
								}
								
								if (d4_0 != '*' && d4_1 != '*') {
									if (d4_1 == '2') {
										testCode[def.index-1] = (char)(def.selectedValue.index.charAt(0) + 18);
									} else {
										testCode[def.index-1] = (def.selectedValue.index.charAt(0));
									}
								}
								
								continue;
							}
							
							// range is before eval range
							if (def.index == 2 || def.index == 21) {
								// Range values below 1.0 set eval1Range to 100 and keep the index
								// letter. Values of 1.0 or more set 1000 and write 'B' to 'I' as
								// '1' to '8' and anything else as '0'; for example, value "2" with
								// index 'C' writes '2'. A non-numeric value throws
								// NumberFormatException.
								double range = Double.parseDouble(def.selectedValue.value);
								if (range < 1.0) {
									eval1Range = 100;
								}
								if (range >= 1.0) {
									eval1Range = 1000;
								}
								if (eval1Range==1000) {
									switch(def.selectedValue.index.charAt(0)) {
									case 'B':
										testCode[def.index-1] = '1';
										break;
									case 'C':
										testCode[def.index-1] = '2';
										break;
									case 'D':
										testCode[def.index-1] = '3';
										break;
									case 'E':
										testCode[def.index-1] = '4';
										break;
									case 'F':
										testCode[def.index-1] = '5';
										break;
									case 'G':
										testCode[def.index-1] = '6';
										break;
									case 'H':
										testCode[def.index-1] = '7';
										break;
									case 'I':
										testCode[def.index-1] = '8';
										break;
									default:
										testCode[def.index-1] = '0';
									}									
								
								} else {
									testCode[def.index-1] = (def.selectedValue.index.charAt(0));
								}
								continue;
							} 
							if (def.index == 3 || def.index == 22) {
								
								char out = '0';
								
								// Evaluation '1', '2' or '3' becomes one of two characters chosen
								// by eval1Range, so mapTestCodeChar can read the range back from
								// this position.
								switch(def.selectedValue.index.charAt(0)) {
								
								case '1':
									out = '0';
									if (eval1Range==100)
										out = '3';
									if (eval1Range==1000)
										out = '4';
									break;
								case '2':
									out = '0';
									if (eval1Range==100)
										out = 'C';
									if (eval1Range==1000)
										out = 'D';
									break;
								case '3':
									out = '0';
									if (eval1Range==100)
										out = 'G';
									if (eval1Range==1000)
										out = 'H';
									break;
								default:
									out = '0';
									break;
								}
								testCode[def.index-1] = out;
								continue;
							}
							if (def.index == 34) {
								
								// Same pairing as index 4, for d34_1 and d34_0.
								if (def.sigmaTestCode.equals("d34_1")) {
									d34_1 = def.selectedValue.index.charAt(0);
								}
								if (def.sigmaTestCode.equals("d34_0")) {
									d34_0 = def.selectedValue.index.charAt(0);
								}
								
								if (d34_0 != '*' && d34_1 != '*') {
									if (d34_1 == '2') {
										testCode[def.index-1] = (char)(def.selectedValue.index.charAt(0) + 18);
									} else {
										testCode[def.index-1] = (def.selectedValue.index.charAt(0));
									}
								}
								
								continue;
							}
							
							testCode[def.index-1] = def.selectedValue.index.charAt(0);
						}
					}
					
					char modCh;
					
					// The sum selects the first character: 0 gives 'H', 1 'J', 2 'I' and 3 'K'.
					// For example, both first values "1" give 2 + 1 = 3, which is 'K'.
					switch(polarityMod + visualMod) {
					default:
					case 0:
						modCh = 'H';
						break;
						
					case 1:
						modCh = 'J';
						break;
					case 2:
						modCh = 'I';
						break;
					case 3:
						modCh = 'K';
						break;
					}
					
				testCode[0] = modCh;
				
				// Written after the loop, so these fixed values override parameters at indices 6,
				// 12 and 18.
				testCode[5] = '0';
				testCode[11] = '1';
				testCode[17] = '0';
				
				String valuesString = new String(testCode);
				
				
				Log.d(logTag, "TESTCODE:" + valuesString);
				
				
				database.updateAutotestData(autotestId,
						 valuesString,
						instrumentTitle);
			}
			break;
		case 86:
			// Model 86 concatenates each group's record string, skipping empty ones, with no
			// separator added here.
			StringBuilder b = new StringBuilder();
			if (debug) Log.d(logTag, "Values changed");
			for (TableDefinition group : (List<TableDefinition>)groups) {
				String commit = group.toRecordString();
				if (commit.length()>0) b.append(commit);
			}
			
			Log.d(logTag, b.toString());
			
			database.updateAutotestData(autotestId,
					 b.toString(),
					instrumentTitle);
			break;
		default:
			break;
		}
    }

	/**
	 * Static accessors like this one let the anonymous task, callback and listener classes reach
	 * fields through an explicit fragment reference.
	 */
	public static ExpandableListView getListView(
			DrateRexFragment2 fragment) {
		return fragment.listView;
	}

	public static boolean isWelding(DrateRexFragment2 fragment) {
		return fragment.welding;
	}

	/**
	 * Bridge used by the loader for model 22; delegates to filterByRegion.
	 */
	public static List filterList(DrateRexFragment2 fragment,
			LinkedList definitions, String testCode) {
		return fragment.filterByRegion(definitions, testCode);
	}
	
	public static List getGroups(DrateRexFragment2 fragment) {
		return fragment.groups;
	}

	public static boolean[] getExpandedGroups(
			DrateRexFragment2 fragment) {
		return fragment.expandedGroups;
	}

	public static AutotestAdapter getAdapter(
			DrateRexFragment2 fragment) {
		return fragment.adapter;
	}
	public static String getLogTag(DrateRexFragment2 fragment) {
		return fragment.logTag;
	}
	
	public static boolean isJustCheckAutotest(DrateRexFragment2 fragment) {
		return fragment.justCheckAutotest;
	}
	
	public static String getData(DrateRexFragment2 fragment) {
		return fragment.data;
	}
	
	
	public static long getAutotestId(DrateRexFragment2 fragment) {
		return fragment.autotestId;
	}
	/**
	 * Reads the static title, so it needs no fragment argument.
	 */
	public static String getInstrumentTitle() {
		return instrumentTitle;
	}
	
	public static AutotestDatabase getDatabase(DrateRexFragment2 fragment) {
		return fragment.database;
	}
	

	public static int getInstrumentModel(DrateRexFragment2 fragment) {
		return fragment.instrumentModel;
	}
	

	public static double getFirmwareVersion(DrateRexFragment2 fragment) {
		return fragment.firmwareVersion;
	}
	
	/**
	 * Bridge used by the loader for model 86; delegates to prepareGroups.
	 */
	public static List filterAutotests(DrateRexFragment2 fragment,
			LinkedList definitions, String testCode) {
		return fragment.prepareGroups(definitions, testCode);
	}
	
	
	/** Copy field (parameter) selected values from one list to another by
	 * index.
	 */
	private void copyFieldValues(List<ParameterDefinition> dest,
			List<ParameterDefinition> sourceWithSelectedValues) {
		
		// The enabled parameter 154 is always set to a new "1"/"enabled" value, whatever the
		// source holds. Other fields take a new ValueDefinition built from the source field with
		// the same index; when several match, the last wins, and fields with no match keep their
		// value.
		for (ParameterDefinition field : dest) {
			
			// parameter 154 is always set to enabled
			if (field.newMoParameterId==154) {
					field.selectedValue = new ValueDefinition(new ValueDefinition("1", "enabled", "", true, ""));
					continue;
			}
			
				
				for (ParameterDefinition fieldWithValues : sourceWithSelectedValues) {
					// copy values
					
					if (field.index == fieldWithValues.index) {
						field.selectedValue = new ValueDefinition( fieldWithValues.selectedValue);
					}
				}
		}
		
	}
}
