/*
 * Lets a host switch tabs by tag, push or pop fragments, and report a count.
 */
package com.evreria.miaopin.shakeactivity;

import android.support.v4.app.Fragment;

public interface SeparateTabStacks {

	int getTaskCount();

	void changeTab(String tag);

	void addFragment(Fragment f, String tag);

	void popFragment();

}
