/*
 * Drawer fragment holding search and filter controls; each control builds a FilterCriteria and
 * posts it on the EventBus, where offset picks the kind of request and index, length and name
 * carry its details. It also subscribes on the main thread: a DrawerCommandEvent with action 1
 * opens the drawer, and a FilterCriteria with offset 4 fills the search field from a scanned code.
 * Bus registration lasts from onCreate to onDestroy. The host must call setUp after the views
 * exist, since setUp builds drawerToggle and stores drawerLayout, which later callbacks use.
 * Whether the user has opened the drawer is read from preferences on create and saved on the first
 * manual open.
 */
package mmo.treeview.drawer;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import customControls.MySpinner;

import app.drawer.DrawerToggle;
import app.filter.FilterCriteria;
import payload.VersionedPayloadParser;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import events.DrawerCommandEvent;

import si.melnerix.apat.R;

	/**
	 * Fragment used for managing interactions for and presentation of a navigation drawer. 
	 */
	public class NavigationDrawerFragment extends Fragment
		{
		/**
		 * Shared preference tracking whether the user has opened the drawer.
		 */
		private static final String PREF_USER_LEARNED_DRAWER="navigation_drawer_learned";

		/**
		 * Helper component that ties the action bar to the navigation drawer.
		 */
		public DrawerToggle drawerToggle;
		/**
		 * Null until setUp runs; the DrawerCommandEvent handler dereferences it, so setUp must
		 * come before such an event.
		 */
		public DrawerLayout drawerLayout;

		public View fragmentContainer;

		/**
		 * Loaded in onCreate and set to true, then persisted, in onDrawerOpened.
		 */
		public boolean userLearnedDrawer;

		public MySpinner menuSearchSpinner;
		/**
		 * Both controls stay null until onCreateView runs; the scan handler treats a null
		 * searchEditText as the view not existing yet.
		 */
		public EditText searchEditText;

		public NavigationDrawerFragment()
			{
			}

		// ======================================================================
		@Override
		public void onAttach(Activity activity)
			{
			// This method is called when the fragment is first attached to its Activity

			super.onAttach(activity);
			}

		// ======================================================================
		@Override
		public void onCreate(Bundle savedInstanceState)
			{
			super.onCreate(savedInstanceState);

			// Read in the flag indicating whether or not the user has demonstrated awareness of the
			// drawer. See PREF_USER_LEARNED_DRAWER for details.

			SharedPreferences sp= PreferenceManager.getDefaultSharedPreferences(getActivity());
			// Defaults to false when the preference has never been written.
			userLearnedDrawer= sp.getBoolean(PREF_USER_LEARNED_DRAWER,false);

			//Start listening to events
			EventBus.getDefault().register(this);
			}

		// ======================================================================
		@Override
		public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState)
			{

			// attachToRoot is false because the fragment manager adds the returned view to the
			// container itself.
			RelativeLayout v= (RelativeLayout)inflater.inflate(R.layout.fragment_navigation_drawer,container,false);

			//Find controls
			searchEditText= (EditText)v.findViewById(R.id.search_name);
			menuSearchSpinner= (MySpinner)v.findViewById(R.id.menu_search_spinner);
			final RadioGroup radioGroup= (RadioGroup)v.findViewById(R.id.radio_group);
			final RadioButton containsRadioButton= (RadioButton)v.findViewById(R.id.containsRadioButton);
			final RadioButton matchesRadioButton= (RadioButton)v.findViewById(R.id.startsWithRadioButton);

			//Search button handling.
			final Button searchButton= (Button)v.findViewById(R.id.search_filter_button);
			searchButton.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
						{
						// String.valueOf turns the Editable into a plain string; an empty field
						// still posts a search with an empty name.
						String name=String.valueOf(searchEditText.getText());

						FilterCriteria ev= new FilterCriteria();

						// With no radio button checked the id is -1, which falls into the else
						// branch and sends index 6.
						if (radioGroup.getCheckedRadioButtonId()==containsRadioButton.getId())
							{ ev.index= 5; } // contains
						else
							{ ev.index= 6; } // starts with

						ev.offset= 2;
						// Carries the spinner position: with the initial selection of 2, a search
						// posts offset 2, length 2 and index 5 or 6.
						ev.length= menuSearchSpinner.getSelectedItemPosition();
						ev.name= name;

						EventBus.getDefault().post(ev);
						}
				});

			final Button buttonSearchClear= (Button)v.findViewById(R.id.button_clear_query);
			buttonSearchClear.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
						{
						searchEditText.setText("");
						FilterCriteria ev= new FilterCriteria();
						// Index and length keep whatever defaults FilterCriteria gives them.
						ev.offset= 3; //reset search
						ev.name= "";
						EventBus.getDefault().post(ev);
						}
				});

			final ImageView ivSearchClear= (ImageView)v.findViewById(R.id.button_search_clear);
			ivSearchClear.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View view)
						{
						// Only empties the field and posts nothing, so any filter already applied
						// stays in place.
						searchEditText.setText("");
						}
				});

			final Button testDateButton= (Button)v.findViewById(R.id.filter_button_test_date);
			testDateButton.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View view)
						{

						FilterCriteria ev= new FilterCriteria();

						// Both date buttons post offset 1 and differ only in length: 6 here, 5 for
						// the retest button.
						ev.offset= 1;

						ev.length= 6;

						EventBus.getDefault().post(ev);

						}
				});

			final Button reTestDateButton= (Button)v.findViewById(R.id.filter_button_retest_date);
			reTestDateButton.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View view)
						{

						FilterCriteria ev= new FilterCriteria();

						ev.offset= 1;

						ev.length= 5;

						EventBus.getDefault().post(ev);
						}
				});

			ArrayAdapter<CharSequence> adapter= ArrayAdapter.createFromResource(getActivity(),R.array.Menu_search_items,R.layout.search_list_item);
			adapter.setDropDownViewResource(R.layout.search_list_item_dropdown);
			menuSearchSpinner.setAdapter(adapter);
			// Positions 5 and above post a filter request at once; lower positions only switch the
			// search field to plain text input.
			menuSearchSpinner.setOnItemSelectedEvenIfUnchangedListener(new OnItemSelectedListener()
				{
					@Override
					public void onItemSelected(AdapterView<?> parent,View view,int position,long id)
						{
						if (position>=5)
							{
							FilterCriteria ev= new FilterCriteria();
							ev.offset= 0;
							// The position is passed as is, so choosing position 7 posts offset 0
							// with length 7.
							ev.length= position;

							EventBus.getDefault().post(ev);
							}
						else
							{ searchEditText.setInputType(InputType.TYPE_CLASS_TEXT); }

						}

					@Override
					public void onNothingSelected(AdapterView<?> parent)
						{
						}
				});

			/*
			 * Set initial value in searchSpinner
			 */
			menuSearchSpinner.setSelection(2);

			return v;
			}

		// ======================================================================
		@Override
		public void onDestroy()
			{
			// Undoes the registration made in onCreate. Events arriving between onDestroyView and
			// here still reach the handlers, which is why the scan handler checks searchEditText.
			EventBus.getDefault().unregister(this);

			super.onDestroy();
			}

		// ============================================================================================
		@Override
		public void onDetach()
			{

			super.onDetach();

			}

		// ============================================================================================

		@Override
		public void onSaveInstanceState(Bundle outState)
			{
			super.onSaveInstanceState(outState);
			}

		// ============================================================================================
		public final ActionBar getSupportActionBar()
			{
			// requireActivity throws if the fragment is not attached, and the cast requires the
			// host to be an AppCompatActivity.
			return ((AppCompatActivity)requireActivity()).getSupportActionBar();
			}

		// ============================================================================================

		/**
		 * Users of this fragment must call this method to set up the navigation drawer interactions.
		 * @param fragmentId
		 *            The android:id of this fragment in its activity's layout.
		 * @param drawerLayout
		 *            The DrawerLayout containing this fragment's UI.
		 */
		public void setUp(int fragmentId,DrawerLayout drawerLayout)
			{
			// getActivity must not be null here, so setUp is only valid while the fragment is
			// attached.
			fragmentContainer= getActivity().findViewById(fragmentId);
			this.drawerLayout= drawerLayout;

			// set a custom shadow that overlays the main content when the drawer opens
			drawerLayout.setDrawerShadow(R.drawable.drawer_shadow,Gravity.START);

			// Null when the host's theme has no action bar; in that case the home button settings
			// are skipped.
			if (getSupportActionBar()!=null)
				{
				getSupportActionBar().setDisplayHomeAsUpEnabled(false);
				getSupportActionBar().setHomeButtonEnabled(false);
				}

			// Here is the Toggle definition:
			drawerToggle = new DrawerToggle(
					getActivity(), /* host Activity */
					drawerLayout, /* DrawerLayout object */
					R.drawable.melnerix_logo_startscreen, /* drawer image */
					R.string.filter, /* "filter" */
					R.string.filter) /* "filter" */
			{
				@Override
				public void onDrawerOpened(View drawerView)
					{
					super.onDrawerOpened(drawerView);
					// Drawer callbacks can arrive after the fragment is detached, when getActivity
					// would return null.
					if (!NavigationDrawerFragment.this.isAdded())
						{
						return;
						}

					// The user manually opened the drawer; store this flag to prevent auto-showing
					// the navigation drawer automatically in the future.
					userLearnedDrawer= true;
					SharedPreferences sp= PreferenceManager.getDefaultSharedPreferences(NavigationDrawerFragment.this.getActivity());
					// apply writes the preference in the background and does not block the UI
					// thread.
					sp.edit().putBoolean(PREF_USER_LEARNED_DRAWER,true).apply();

					// Makes the activity rebuild its options menu so its items can follow the
					// drawer's open state.
					NavigationDrawerFragment.this.getActivity().supportInvalidateOptionsMenu();

					}

				@Override
				public void onDrawerClosed(View drawerView)
					{
					super.onDrawerClosed(drawerView);
					if (!NavigationDrawerFragment.this.isAdded())
						{
						return;
						}

					NavigationDrawerFragment.this.getActivity().supportInvalidateOptionsMenu();
					}
			};

			// Defer code dependent on restoration of previous instance state.
			drawerLayout.post(new Runnable()
				{
					@Override
					public void run()
						{
						// Posting runs syncState after the layout has restored its state, so the
						// indicator matches a drawer that was restored open.
						drawerToggle.syncState();
						}
				});

			// Without this the overridden open and close callbacks above would never be called.
			drawerLayout.setDrawerListener(drawerToggle);
			}

		@Override
		public void onConfigurationChanged(Configuration newConfig)
			{
			// drawerToggle is only created in setUp, so a configuration change before setUp would
			// dereference null.
			super.onConfigurationChanged(newConfig);
			// Forward the new configuration the drawer toggle component.
			drawerToggle.onConfigurationChanged(newConfig);
			}

		@Subscribe(threadMode = ThreadMode.MAIN)
		public void onEvent(DrawerCommandEvent command)
			{
			// Any other action value is ignored.
			if (command.action==1)
				{
				drawerLayout.openDrawer(GravityCompat.START);
				}
			}

		@Override
		public void onActivityCreated(Bundle savedInstanceState)
			{
			super.onActivityCreated(savedInstanceState);
			setHasOptionsMenu(true);
			}

		@Subscribe(threadMode = ThreadMode.MAIN)
		public void onEvent(FilterCriteria ev)
			{
			// scan result
			if (ev.offset==4)
				{
				// Only offset 4 is handled, so the search and filter requests this fragment posts
				// itself are ignored when they come back to it.
				String scanResult=ev.name;

				VersionedPayloadParser parser;

				// For the four recognised QR versions, scanResult is set to null so that the field
				// is filled from the parsed payload. Any other text is shown in a toast and copied
				// into the field unchanged.
				parser= new VersionedPayloadParser(scanResult,null);

				// known QR code versions fill the field from the parsed payload
				if (parser.getVersionType()==VersionedPayloadParser.VersionType.QRCODE_VER1
						||parser.getVersionType()==VersionedPayloadParser.VersionType.QRCODE_VER3
						||parser.getVersionType()==VersionedPayloadParser.VersionType.QRCODE_VER31
						||parser.getVersionType()==VersionedPayloadParser.VersionType.QRCODE_VER32_NEW_TO_SERVICE)
					{ scanResult= null; }

				else
					{
					Toast.makeText(getActivity(),"scanned: "+scanResult,Toast.LENGTH_LONG).show();
					}

				if (searchEditText!=null) // view is created
					{
					// The spinner position chooses which part of the scan to use: 5 takes the
					// identifier, 6 the operator and 7 the serial, each trimmed; any other
					// position leaves the field as it was. For example, a QRCODE_VER3 scan at
					// position 7 fills the field with getSerial().trim(), while unrecognised text
					// at position 7 fills it with the raw text.
					int itemSelected=menuSearchSpinner.getSelectedItemPosition();
					if (itemSelected==5) // ID Number
						{
						if (scanResult!=null)
							{ searchEditText.setText(scanResult); }
						else
							{ searchEditText.setText(parser.getIdentifier().trim()); }

						}

					if (itemSelected==6) // Operator
						{
						if (scanResult!=null)
							{ searchEditText.setText(scanResult); }
						else
							{ searchEditText.setText(parser.getOperator().trim()); }

						}

					if (itemSelected==7) // Serial Nr.
						{
						if (scanResult!=null)
							{ searchEditText.setText(scanResult); }
						else
							{ searchEditText.setText(parser.getSerial().trim()); }

						}

					}
				}
			}
		}
