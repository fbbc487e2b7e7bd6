/*
 * Shows one section of the smart dashboard as a vertical list of web cards. The section is looked
 * up in the listener's smartDashboardSections by the key in the start intent, and its label titles
 * the action bar. Its items are then copied into a new WebCardAdapter, with matching change
 * notifications.
 */
package com.dortevik.app.smartdashboard;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dortevik.App;
import com.dortevik.pioneer.R;

import app.data.section.SectionGroup;
import app.data.section.SectionItem;
import app.data.section.SectionMap;
import app.ui.base.BaseActivity;
import app.dashboard.webcards.WebCardAdapter;
import app.res.Analytics;
import app.history.HistoryItemAnimator;

import java.util.List;

public class SmartDashboardActivity extends BaseActivity
{
	public SectionGroup section;
	public WebCardAdapter adapter;
	public RecyclerView widgetList;

	@Override
	public void onContentReady( final Bundle savedInstanceState )
	{
		SectionMap sections = App.instance.getListener().smartDashboardSections.value;
		String sectionKey = getIntent().getStringExtra(
				"com.dortevik.extra.SECTION" );
		section = sections.sections.get( sectionKey );

		setContentView( R.layout.smart_dashboard_activity );
		Analytics.setupSimpleActionBar( this, section.label );
		widgetList = (RecyclerView)findViewById( R.id.widget_list );
		adapter = new WebCardAdapter( this );
		widgetList.setHasFixedSize( true );
		widgetList.setLayoutManager( new LinearLayoutManager( this, LinearLayoutManager.VERTICAL, false ) );
		widgetList.setItemAnimator( new HistoryItemAnimator() );
		widgetList.setAdapter( adapter );

		final WebCardAdapter a = adapter;
		final List<SectionItem> items = section.items;
		// The adapter is refilled when its items differ from the section's or the section is
		// empty; equal non-empty lists are left alone. For example, 3 old items and 5 new ones
		// give a removal of positions 0 to 2, then an insert of 5 at position 0.
		if( !a.items.equals( items ) || items.isEmpty() )
		{
			final int previousSize = a.items.size();
			a.items.clear();
			// A removal is reported only when the list held items. For example, a
			// previous size of 0 reports no removal.
			if( previousSize > 0 )
			{
				a.notifyItemRangeRemoved( 0, previousSize );
			}

			if( items.isEmpty() )
			{
				a.notifyDataSetChanged();
			}
			else
			{
				// After the clear the size is 0, so the new items go in at the top.
				final int insertedPosition = a.items.size();
				a.items.addAll( items );
				a.notifyItemRangeInserted( insertedPosition, items.size() );
			}
		}
	}
}
