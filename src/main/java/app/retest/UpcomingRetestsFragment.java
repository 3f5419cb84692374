/*
 * Full-screen dialog listing the active project's structure elements whose retest date falls in a
 * chosen range, sorted earliest first. onCreate registers on the default EventBus and sets the
 * default range from now to four weeks ahead. onCreateView binds the labels and the list, then
 * fillItems rebuilds the shared items list that the adapter displays. Applying a range in the
 * filter dialog overwrites fromDate and toDate, refills the same list in place and notifies the
 * adapter. Tapping a row posts an event to move the tree to that element and closes the dialog.
 */
package app.retest;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import si.melnerix.aPATInterLayerLibrary.InterLayerBase;
import si.melnerix.apat.R;

import app.dialog2.DateFilterDialog;
import events.BtEvent;
import events.BtEventType;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class UpcomingRetestsFragment extends DialogFragment
{
  /**
   * Raw list of RetestItem shared by reference with the adapter, so it is cleared and refilled
   * rather than replaced.
   */
  public java.util.List items;
  public String logTag = app.util.LogTag.getLogTag()+UpcomingRetestsFragment.class.getSimpleName();
  public ApplianceRetestAdapter adapter;

  /**
   * Only the calendar date of each bound matters; time of day is ignored both when filtering and
   * on the labels.
   */
  public DateTime fromDate;
  public DateTime toDate;

  public TextView dateFromText;
  public TextView dateToText;

  /**
   * Read by each RetestItem and by the labels for short date formatting.
   */
  public Locale locale;

  // Static constructor
  public static UpcomingRetestsFragment newInstance()
  {
    UpcomingRetestsFragment fragment = new UpcomingRetestsFragment();
    // Empty arguments bundle; no parameters are passed in.
    fragment.setArguments(new Bundle());
    return fragment;
  }

  // Fill retest items items based on given parameters
  private void fillItems(java.util.List items, DateTime fromDateTime, DateTime toDateTime)
  {
    // Cleared first so that a refill after a range change replaces the old entries instead of
    // appending to them.
    items.clear();
    updateDateLabels();
    // Without an active project or structure list, the list stays empty.
    if( InterLayerBase.getActiveProject() != null && InterLayerBase.getActiveProject().get_baseStructureList()!= null )
    {
      // Search through tree
      java.util.ArrayList<si.melnerix.aPATInterLayerLibrary.PadfBlocks.BaseStructure.StructureObject> projectElements = InterLayerBase.getActiveProject().get_baseStructureList();
      for( si.melnerix.aPATInterLayerLibrary.PadfBlocks.BaseStructure.StructureObject structureObject : projectElements)
      {
        // Only elements with base object id 54 or 42 are considered
        if( structureObject.getBaseObjectId() == 54 || structureObject.getBaseObjectId() == 42 )
        {
          // Check if element has a value in parameter 257
          si.melnerix.aPATInterLayerLibrary.PadfBlocks.BaseCommon.StructureParameterBase retestStructureParameter =  structureObject.getStructureParameters().getById( 257 );
          // Only the first value of the parameter is read; elements with no value are skipped.
          if( retestStructureParameter != null && retestStructureParameter.getValues().size()> 0 )
          {
            // Check for retest item
            String dateText = ((si.melnerix.aPATInterLayerLibrary.PadfBlocks.BaseCommon.DataValue)structureObject.getStructureParameters().getById(257).getValues().get( 0 )).getRawValue();
            // Values must match day.month.year hour:minute:second; anything else throws, is logged
            // in the catch below, and skips that element.
            DateTimeFormatter dateTimeFormatter   = DateTimeFormat.forPattern( "dd.MM.yyyy HH:mm:ss" );
            // Check if there is a date
            if( dateText.length() > 0 )
            {
              // Parse date from string
              try
              {
                LocalDate parsedDateTime  = dateTimeFormatter.parseDateTime( dateText ).toLocalDate();
                LocalDate fromDate        = fromDateTime.toLocalDate();
                // Check if parsed date is earlier than given toDate
                if( parsedDateTime.isBefore( toDateTime.toLocalDate().plusDays( 1 ))
                    &&
                    parsedDateTime.isAfter( fromDate.minusDays( 1 )))
                {
                  // Add element to list
                  items.add( new RetestItem( structureObject.getName(), parsedDateTime, structureObject.getGuId(), structureObject.getBaseObjectId()));
                }
              }
              catch( Exception e )
              {
                // A parse failure skips only this element; the loop goes on.
                Log.e( logTag, "Error parsing element / name: "+structureObject.getName()+" /Error: "+e.getMessage() );
              }
            }
          }
        }
      }
      // Sorts ascending by date via DateComparator; Collections.sort is stable, so equal dates
      // keep their tree order.
      Collections.sort( (ArrayList)items, new DateComparator() );
    }
  }

  private void updateDateLabels()
  {
    // Both text views exist only after onCreateView binds them; earlier calls leave the labels
    // alone.
    if( this.dateFromText != null
        &&
        this.dateToText != null )
    {
      // Default format (date)
      DateTimeFormatter dateTimeFormatter   = DateTimeFormat.shortDate().withLocale( locale );
      // Update UI
      String dateText    = fromDate.toLocalDate().toString( dateTimeFormatter );
      String toDateText  = toDate.toLocalDate().toString( dateTimeFormatter );
      dateFromText.setText( dateText );
      dateToText.setText( toDateText );
    }
  }

  @Override
  public int getTheme()
  {
    return R.style.Dialog_FullScreen;
  }

  @Override
  public void onCreate( Bundle savedInstanceState )
  {
    super.onCreate( savedInstanceState );
    // The guard avoids the exception EventBus throws when an already registered subscriber is
    // registered again.
    if (!EventBus.getDefault().isRegistered(this))
    {
      EventBus.getDefault().register( this );
    }
    this.items    = new ArrayList<RetestItem>();
    // fromDate is now, and the check is inclusive by day, so retests dated earlier today still
    // show.
    this.fromDate = DateTime.now();
    // show items for next 4 weeks by default
    this.toDate   = DateTime.now().plusWeeks( 4 );
  }

  @Override
  public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
  {
    // Inflate the Layout for this Dialog
    View dialogLayout = inflater.inflate( R.layout.upcomming_retests_fragment_dialog, container, false);
    // Update TitleBar
    getDialog().setTitle( R.string.upcoming_retest_dialog_title );
    // Get locale from current activity context
    locale = getResources().getConfiguration().locale;
    // Get reference to button
    Button periodSelectionButton = (Button) dialogLayout.findViewById( R.id.upcoming_retest_dialog_period_selection_button );
    dateFromText = (TextView)dialogLayout.findViewById( R.id.dateFromText );
    dateToText   = (TextView)dialogLayout.findViewById( R.id.dateToText   );

    // Fill retest items
    fillItems( items, fromDate, toDate );
    // Add items to listView
    this.adapter = new ApplianceRetestAdapter( getActivity(), items );
    ListView upcomingRetestList = (ListView) dialogLayout.findViewById(R.id.upcomming_retest_element_list);
    // Add item click listener
    upcomingRetestList.setOnItemClickListener(new AdapterView.OnItemClickListener()
    {
      @Override
      public void onItemClick( AdapterView<?> parent, View view, int position, long id )
      {
        // item was clicked -> show position in tree
        BtEvent btEvent = new BtEvent();
        btEvent.setType( BtEventType.TREE_MOVE_TO_ELEMENT_WITH_GUID );
        // Position indexes the same items list the adapter shows, so it maps to the tapped row.
        btEvent.setGuid( ((RetestItem)items.get( position )).guid );
        btEvent.argument1 = 0;
        EventBus.getDefault().post( btEvent );
        // Close dialog
        UpcomingRetestsFragment.this.dismiss();
      }
    });
    upcomingRetestList.setAdapter( adapter );
    periodSelectionButton.setOnClickListener( new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        showDateFilterDialog();
      }
    });

    return dialogLayout;
  }

  @Override
  public void onDestroy()
  {
    super.onDestroy();
    // Stop receiving events
    EventBus.getDefault().unregister( this );
  }

  private void showDateFilterDialog()
  {
    FragmentTransaction ftLog                  = getActivity().getSupportFragmentManager().beginTransaction();
    // An earlier filter dialog with the same tag is removed in this same transaction, so at most
    // one is shown.
    Fragment logFragment                       = getActivity().getSupportFragmentManager().findFragmentByTag("datetime_filter_dialog");
    if( logFragment != null )
    {
      ftLog.remove( logFragment );
    }
    // The back stack entry lets Back undo this transaction and close the filter dialog.
    ftLog.addToBackStack( null );

    // Create and show the dialog box
    DateFilterDialog filterDialog = DateFilterDialog.newInstance("");
    filterDialog.setListener( new DateFilterDialog.FilterListener()
    {
      @Override
      public void onCancelled()
      {
        // do nothing
      }

      @Override
      public void onApplied(DateFilterDialog.DateRange date )
      {
        // Get selected range
        fromDate = date.getFrom();
        toDate   = date.getTo();
        // Refresh list
        fillItems( items, fromDate, toDate );
        // Needed because the list was changed in place; the adapter holds the same reference.
        adapter.notifyDataSetChanged();
      }
    } );
    ftLog.add(filterDialog, "datetime_filter_dialog");
    ftLog.commit();
  }

  /**
   * Inner, non-static class, so it can read the fragment's locale when built.
   */
  public class RetestItem
  {
    public String     name;
    public LocalDate  date;
    public String     dateText;
    public String     guid;
    public int        objectId;

    public RetestItem( String name, LocalDate date, String guid, int objectId )
    {
      DateTimeFormatter dateTimeFormatter   = DateTimeFormat.shortDate().withLocale( locale );
      this.name     = name;
      this.date     = date;
      // dateText is fixed at construction; a later locale change does not reformat it.
      this.dateText = date.toString( dateTimeFormatter );
      this.guid     = guid;
      this.objectId = objectId;
    }

    // Override toString method
    @Override
    public String toString()
    {
      return "name='" + name + '\'' +
          ", retestDate='" + date + '\'' +
          ", guid='" + guid + '\'';
    }
  }

  // Compares retest items by date
  public static class DateComparator implements Comparator
  {
    /**
     * Orders by LocalDate only, earliest first.
     */
    public int compareDates(RetestItem s1, RetestItem s2)
    {
      return s1.date.compareTo(s2.date);
    }

    @Override
    public int compare(Object o11, Object o22) {
      // Raw Comparator, so a non-RetestItem argument throws ClassCastException.
      return compareDates((RetestItem) o11, (RetestItem) o22);
    }
  }

  @Subscribe
  public void onEvent(si.melnerix.aPATInterLayerLibrary.BaseBlocks.DataBaseBaseObjects.DataBaseObjects.BaseObject updatedBaseObject )
  {
  }
}
