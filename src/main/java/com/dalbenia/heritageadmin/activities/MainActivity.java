/*
 * Hosts the order-status screens behind a navigation drawer and swaps them into content_frame.
 * onCreate wires the toolbar, the drawer list and the toggle. On a fresh start only, it then shows
 * the screen whose position arrives in the "Index" extra. Selecting a drawer row maps its position
 * to one fragment, checks the row, sets the title from the same string array and closes the
 * drawer. The options menu offers a logout that clears the logged-in flag and returns to
 * LoginPageActivity.
 */
package com.dalbenia.heritageadmin.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dalbenia.heritageadmin.adapter.DrawerAdapter;
import com.dalbenia.heritageadmin.fragments.BillingFragment;
import com.dalbenia.heritageadmin.fragments.CancelledFragment;
import com.dalbenia.heritageadmin.fragments.DaySheetFragment;
import com.dalbenia.heritageadmin.fragments.DeliveredFragment;
import com.dalbenia.heritageadmin.fragments.DispatchedFragment;
import com.dalbenia.heritageadmin.fragments.InPickingFragment;
import com.dalbenia.heritageadmin.fragments.InwardAssetsFragment;
import com.dalbenia.heritageadmin.fragments.NotificationsFragment;
import com.dalbenia.heritageadmin.fragments.OutwardAssetsFragment;
import com.dalbenia.heritageadmin.fragments.PendingFragment1;
import com.dalbenia.heritageadmin.fragments.PickedFragment;
import com.dalbenia.heritageadmin.fragments.ShipmentFragment;

import java.lang.reflect.Method;
import java.util.ArrayList;

public class MainActivity extends BaseActivity
{
	SharedPreferences preferences = null;
	/**
	 * Editor over the same "preferences" file LoginPageActivity uses; only logout writes through
	 * it here.
	 */
	SharedPreferences.Editor prefsEditor = null;

	private DrawerAdapter drawerAdapter;

	public static Activity currentActivity = null;

	/**
	 * currentTitle is what the toolbar shows with the drawer closed. originalTitle is the activity
	 * title captured in onCreate and is shown while the drawer is open.
	 */
	private CharSequence currentTitle, originalTitle;

	private ListView drawerList;
	private DrawerLayout drawerLayout;
	private ActionBarDrawerToggle drawerToggle;

	ArrayList<String> drawerItemList;

	/**
	 * Labels from R.array.nav_drawer_items; their order must match the positions handled in
	 * selectItem.
	 */
	String[] drawerItems;

	/**
	 * Initial drawer position from the "Index" extra, and 0 when the intent has no extras.
	 */
	int startIndex;

	private void bindViews()
	{
		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		drawerList = (ListView) findViewById(R.id.drawer_list);
	}

	private class DrawerItemClickListener implements AdapterView.OnItemClickListener
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id)
		{
			selectItem(position);
		}
	}

	/**
	 * Positions 0 to 11 each create a new fragment; any other position only logs. The title is
	 * drawerItems[position], so the array needs an entry at every handled position. Example:
	 * position 6 shows DeliveredFragment titled with the seventh label.
	 */
	private void selectItem(int position)
	{
		Fragment fragment = null;

		switch (position)
		{
			case 0:
				fragment = new PendingFragment1();
				break;
			case 1:
				fragment = new InPickingFragment();
				break;
			case 2:
				fragment = new PickedFragment();
				break;
			case 3:
				fragment = new BillingFragment();
				break;
			case 4:
				fragment = new ShipmentFragment();
				break;
			case 5:
				fragment = new DispatchedFragment();
				break;
			case 6:
				fragment = new DeliveredFragment();
				
				break;
			case 7:
				 fragment = new CancelledFragment();
				break;
			case 8:
				fragment = new DaySheetFragment();
				break;
			case 9:
				fragment = new OutwardAssetsFragment();
				break;
			case 10:
				fragment = new InwardAssetsFragment();
				break;	
			case 11:
				fragment = new NotificationsFragment();
				break;
		}

		if (fragment != null)
		{
			getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();

			drawerList.setItemChecked(position, true);
			drawerList.setSelection(position);
			setTitle(drawerItems[position]);
			drawerLayout.closeDrawer(drawerList);

		} else
			Log.d("MainActivity", "Error in creating fragment");
	}

	/**
	 * Keeps the title in currentTitle so that closing the drawer restores it.
	 */
	@Override
	public void setTitle(CharSequence title)
	{
		currentTitle = title;
		getSupportActionBar().setTitle(currentTitle);
	}

	/**
	 * Syncing after state restoration makes the drawer icon match whether the drawer is open.
	 */
	@Override
	protected void onPostCreate(Bundle savedInstanceState)
	{
		super.onPostCreate(savedInstanceState);

		drawerToggle.syncState();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		drawerToggle.onConfigurationChanged(newConfig);
	}

	/**
	 * The toggle gets the click first, so the toolbar's drawer button opens the drawer instead of
	 * reaching the switch.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if (drawerToggle.onOptionsItemSelected(item))
			return true;
		else
		{
			switch (item.getItemId())
			{
			case R.id.home:
				finish();
				return true;
			case R.id.logout:
				showLogoutDialog();
				return true;
			default:
				return super.onOptionsItemSelected(item);
			}
		}
	}
	
	/**
	 * Confirming sets UserLoggedIn to false and opens the login screen. It then finishes
	 * HomeActivity, when its static instance is set, and this activity. The login screen starts
	 * without extras, so it shows the empty form instead of logging in again. Back cannot dismiss
	 * the dialog.
	 */
	private void showLogoutDialog()
	{
		new AlertDialog.Builder(this).setMessage("Are you sure do u want to logout?")
								.setCancelable(false).setPositiveButton(android.R.string.ok,
								new DialogInterface.OnClickListener()
								{
									public void onClick(DialogInterface dialog, int id)
									{
										dialog.cancel();
										
										prefsEditor.putBoolean("UserLoggedIn", false);
										prefsEditor.commit();
										
										Intent intent = new Intent(MainActivity.this,LoginPageActivity.class);
										startActivity(intent);
										
										if(HomeActivity.instance!=null){
											HomeActivity.instance.finish();
										}
										
										finish();
									}

								}).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener()
								{
									public void onClick(DialogInterface dialog, int id)
									{
										dialog.cancel();
									}
								}).setIcon(android.R.drawable.ic_dialog_alert).show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.pull_in_from_left, R.anim.hold);
		setContentView(R.layout.activity_main);

		currentActivity = this;

		currentTitle = originalTitle = getTitle();

		Bundle extras = getIntent().getExtras();

		if (extras != null)
		{
			startIndex = extras.getInt("Index");
		}

		preferences = getSharedPreferences("preferences", MODE_PRIVATE);

		prefsEditor = preferences.edit();

		// Loaded before selectItem can run, since selectItem indexes this array for the title.
		drawerItems = getResources().getStringArray(R.array.nav_drawer_items);

		bindViews();

		drawerItemList = new ArrayList<String>();

		for (int i = 0; i < drawerItems.length; i++)
		{
			drawerItemList.add(drawerItems[i]);
		}

		drawerList.setOnItemClickListener(new DrawerItemClickListener());

		drawerAdapter = new DrawerAdapter(this, drawerItemList);

		drawerList.setAdapter(drawerAdapter);

		Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
		setSupportActionBar(toolbar);

		DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

		drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar,
										R.string.app_name, R.string.app_name) 
		{
			public void onDrawerClosed(View view)
			{
				getSupportActionBar().setTitle(currentTitle);
				invalidateOptionsMenu();
			}

			public void onDrawerOpened(View drawerView)
			{
				getSupportActionBar().setTitle(originalTitle);
				invalidateOptionsMenu();
			}
		};

		// Registering the toggle as drawer listener is what triggers the title swaps in
		// onDrawerOpened and onDrawerClosed.
		drawerLayout.setDrawerListener(drawerToggle);

		// This title holds only until selectItem below sets the chosen screen's label; after a
		// restore it stays.
		getSupportActionBar().setTitle("Pickup Incharge");
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);

		drawerToggle.syncState();

		// On recreation the fragment manager restores the shown fragment itself, so selecting
		// again would replace it with a fresh instance.
		if (savedInstanceState == null)
		{
			selectItem(startIndex);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
	
	/**
	 * For the action bar's MenuBuilder, calls its setOptionalIconsVisible(true) through reflection
	 * so overflow items show their icons. A missing method is only logged, and any other
	 * reflection failure is rethrown as a RuntimeException.
	 */
	@Override
	public boolean onMenuOpened(int featureId, Menu menu) 
	{
	    if(featureId == Window.FEATURE_ACTION_BAR && menu != null){
	        if(menu.getClass().getSimpleName().equals("MenuBuilder")){
	            try{
	                Method m = menu.getClass().getDeclaredMethod("setOptionalIconsVisible", Boolean.TYPE);
	                m.setAccessible(true);
	                m.invoke(menu, true);
	            }
	            catch(NoSuchMethodException e){
	                Log.e("", "onMenuOpened", e);
	            }
	            catch(Exception e){
	                throw new RuntimeException(e);
	            }
	        }
	    }
	    return super.onMenuOpened(featureId, menu);
	}
}
