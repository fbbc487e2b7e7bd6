/*
 * Shows a Report as a chart in a dialog, with the layout chosen by the report's chartType. The pie
 * path ignores the report items: it takes a Transaction list from the hosting activity's intent
 * and makes one slice per account from its available balance. Every other chart type takes the bar
 * path. On that path, accumulateTotals groups the report items into the shared totals map, and
 * setupBarChart then turns the map into bars and labels, so totals must be filled first. The
 * metric decides whether totals are sums or counts, and it also decides which value formatters the
 * bars use.
 */
package chart;

import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.github.mikephil.charting.charts.HorizontalBarChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.dortevik.pioneer.R;

import app.account.model.Transaction;
import app.reports.GroupBy;
import app.reports.MetricType;
import app.reports.Report;
import app.reports.TransferDetail;
import app.ui.base.CallManagerDialogFragment;
import chart.formatter.DollarAxisFormatter;
import chart.formatter.DollarValueFormatter;
import chart.formatter.WholeNumberFormatter;
import text.format.MoneyFormats;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class
ChartFragment extends CallManagerDialogFragment {

   public static final String TAG = ChartFragment.class.getCanonicalName();
   public Report chartData;

   public ArrayList< TransferDetail > items;

   public HorizontalBarChart barChart;

   public ArrayList< BarEntry > barEntries;

   public ArrayList< String > labels;

   /**
    * Maps each group key to its summed amount or its count. Because it is a HashMap, bars appear
    * in hash iteration order rather than in item order.
    */
   public HashMap< String, Float > totals;

   public PieChart pieChart;

   @Override
   public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {

      // The Report must be in the arguments under this key; without it chartData is null and the
      // next line throws.
      chartData = (Report) getArguments().getSerializable( "com.dortevik.extra.BUNDLE_DATA" );

      items = chartData.items;

      getDialog().setTitle( chartData.title );
      View rootView;
      switch ( chartData.chartType ) {
         case PIE_CHART:
            rootView = inflater.inflate( R.layout.pie_chart, container, false );

            pieChart = (PieChart) rootView.findViewById( R.id.pie_chart );

            // The pie data comes from the activity's intent, not from the report. If the extra is
            // absent, accounts is null and accounts.size() throws.
            ArrayList< Transaction > accounts =(ArrayList< Transaction >) getActivity().getIntent().getSerializableExtra( "com.dortevik.extra.ACCOUNTS_LIST" );

            // Each entry's x index is the list size before the add, so accounts get indices 0, 1,
            // 2 in list order, matching the label order built from the same list below.
            List< Entry > entries = new ArrayList<>( accounts.size() );
            BigDecimal total = BigDecimal.ZERO;
            for ( Transaction account : accounts ) {
               BigDecimal balance = account.getAvailableBalance();
               total = total.add( balance );
               entries.add( new Entry( balance.floatValue(), entries.size() ) );
            }
            Pair< List< Entry >, BigDecimal > xyPair = Pair.create( entries, total );

            labels = new ArrayList<>();

            for ( Transaction t : accounts ) {
               labels.add( t.displayName );
            }

            PieDataSet pieDataSet = new PieDataSet( xyPair.first, " " );
            PieData pieData = new PieData( labels, pieDataSet );

            pieChart.setData( pieData );
            pieChart.setDescription( "" );

            pieDataSet.setColors( ColorTemplate.JOYFUL_COLORS );
            pieDataSet.setValueTextSize( 10f );
            pieChart.setHoleRadius( 30 );
            // For two accounts with balances 100.00 and 50.50, the centre text shows the total
            // 150.50 formatted by MoneyFormats and ends with "for 2 accounts".
            pieChart.setCenterText( "Total Balance " + MoneyFormats.formatAmount(xyPair.second) + " for " + accounts.size() + " accounts" );
            pieChart.animateY( 1000 );


            break;
         case BARS:
            rootView = inflater.inflate( R.layout.bar_chart, container, false );

            barChart = (HorizontalBarChart) rootView.findViewById( R.id.bar_chart );

            // Must run before setupBarChart, which reads the totals map this fills.
            accumulateTotals( chartData.groupBy, chartData.metric );

            setupBarChart();

            break;
         default:
            rootView = inflater.inflate( R.layout.bar_chart, container, false );

            barChart = (HorizontalBarChart) rootView.findViewById( R.id.bar_chart );

            accumulateTotals( chartData.groupBy, chartData.metric );

            setupBarChart();

            break;
      }


      return rootView;
   }

   /**
    * Builds bars and labels from totals in a single pass, so the i-th bar and the i-th label share
    * the same index and the chart pairs them.
    */
   public final void setupBarChart() {
      barEntries = new ArrayList< BarEntry >();
      labels = new ArrayList< String >();

      int i = 0;
      for ( Map.Entry< String, Float > entry : totals.entrySet() ) {

         BarEntry barEntry = new BarEntry( entry.getValue(), i );
         barEntries.add( barEntry );

         // Long labels are shortened to fit the current orientation
         switch ( getResources().getConfiguration().orientation ) {
            // Portrait keeps keys of up to 10 characters. Longer ones become their first 8
            // characters plus an ellipsis, so the 15-character key Groceries Store shows as
            // Grocerie….
            case Configuration.ORIENTATION_PORTRAIT:

               if ( entry.getKey().length() <= 10 ) {
                  labels.add( entry.getKey() );

               } else {
                  labels.add( entry.getKey().substring( 0, 8 ) + "\u2026" );
               }

               break;
            // Landscape keeps keys of up to 14 characters and cuts longer ones to 14 plus an
            // ellipsis, so Groceries Store becomes Groceries Stor…. Any other orientation value
            // adds no label for that bar.
            case Configuration.ORIENTATION_LANDSCAPE:

               if ( entry.getKey().length() <= 14 ) {
                  labels.add( entry.getKey() );
               } else {
                  labels.add( entry.getKey().substring( 0, 14 ) + "\u2026" );
               }

               break;

         }


         i++;
      }


      barChart.animateXY( 1000, 1000 );

      BarDataSet barDataSet = new BarDataSet( barEntries, "Entries" );


      BarData barData = new BarData( labels, barDataSet );

      barChart.setData( barData );
      barChart.setDescription( "" );

      barDataSet.setColors( ColorTemplate.JOYFUL_COLORS );
      barDataSet.setBarSpacePercent( 20f );
      barDataSet.setValueTextSize( 10f );

      // Amounts put DollarValueFormatter on bar values and DollarAxisFormatter on both value axes.
      // Transfer counts only format bar values with WholeNumberFormatter and leave the axis labels
      // at their defaults.
      switch ( chartData.metric ) {
         case AMOUNT:
            barDataSet.setValueFormatter( new DollarValueFormatter() );
            barChart.getAxisLeft().setValueFormatter( new DollarAxisFormatter() );
            barChart.getAxisRight().setValueFormatter( new DollarAxisFormatter() );

            break;
         case NUMBER_OF_TRANSFERS:
            barDataSet.setValueFormatter( new WholeNumberFormatter() );
            break;
      }

      barChart.getXAxis().setLabelsToSkip( 0 );
   }

   /**
    * Replaces totals with a fresh map, dropping earlier results. The metric picks summing amounts
    * or counting items, and groupBy picks the key: memo for BY_ACCOUNTS, date for BY_DATE, label
    * for BY_PAYEE. A value not handled here leaves the map empty.
    */
   public final void accumulateTotals( GroupBy groupBy, MetricType metric ) {

      totals = new HashMap< String, Float >();

      switch ( metric ) {
         case AMOUNT:

            switch ( groupBy ) {
               case BY_ACCOUNTS:
                  for ( TransferDetail t : items ) {
                     addTotal( t.memo, t.amount.floatValue() );
                  }
                  break;
               case BY_DATE:
                  for ( TransferDetail t : items ) {
                     addTotal( t.date, t.amount.floatValue() );
                  }
                  break;
               case BY_PAYEE:
                  for ( TransferDetail t : items ) {
                     addTotal( t.label, t.amount.floatValue() );
                  }
                  break;
            }


            break;

         case NUMBER_OF_TRANSFERS:

            switch ( groupBy ) {
               case BY_ACCOUNTS:
                  for ( TransferDetail t : items ) {
                     countOccurrence( t.memo );
                  }
                  break;
               case BY_DATE:
                  for ( TransferDetail t : items ) {
                     countOccurrence( t.date );
                  }
                  break;
               case BY_PAYEE:
                  for ( TransferDetail t : items ) {
                     countOccurrence( t.label );
                  }
                  break;
            }

            break;
      }

   }

   /**
    * Adds one to the key's count, starting at 1 the first time the key is seen; three items
    * sharing a date give that date a count of 3.
    */
   public final void countOccurrence( String key ) {

      if ( totals.containsKey( key ) ) {

         float total = totals.get( key ) + 1f;
         totals.put( key, total );

      } else {

         totals.put( key, 1f );

      }
   }

   /**
    * Adds the amount to the key's running sum, or stores it as the first value; amounts 12.5 then
    * 7.5 for one payee leave 20.0.
    */
   public final void addTotal( String key, Float total ) {

      if ( totals.containsKey( key ) ) {

         total = totals.get( key ) + total;
         totals.put( key, total );

      } else {

         totals.put( key, total );
      }

   }
}
