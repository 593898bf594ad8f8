/*
 * Acts as the toolbar's drawer toggle and keeps the base class handling. It also makes the
 * activity rebuild its options menu each time the drawer finishes opening or closing.
 */
package com.tallevel.voicechanger.activities;

import android.app.Activity;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.View;

// The menu hides its items while the drawer is open, so it is redrawn on each change.
class MainDrawerToggle extends ActionBarDrawerToggle{
	final MainActivity activity;

	/**
	 * activity receives the invalidate calls, while host, drawerLayout, toolbar and both string
	 * resources go unchanged to ActionBarDrawerToggle.
	 */
	MainDrawerToggle(MainActivity activity, Activity host, DrawerLayout drawerLayout, Toolbar toolbar, int openRes, int closeRes){
		super(host, drawerLayout, toolbar, openRes, closeRes);
		this.activity = activity;
	}

	@Override
	public void onDrawerOpened(View drawerView) {
		super.onDrawerOpened(drawerView);
		activity.supportInvalidateOptionsMenu();
	}

	@Override
	public void onDrawerClosed(View drawerView) {
		super.onDrawerClosed(drawerView);
		activity.supportInvalidateOptionsMenu();
	}
}
