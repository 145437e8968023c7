package com.miteVia.ladyload;

import android.view.View;

import com.miteVia.AppPaths;
import com.miteVia.LoadProductsTask;
import com.miteVia.ThemeActivity;

/*
 * All frames of the birthday-park list in ThemeActivity's grid, loaded by LoadProductsTask
 */
public class AllProductsActivity extends ThemeActivity {
	@Override
	protected void loadItems() {
		gridView.setVisibility(View.VISIBLE);
		new LoadProductsTask(this, AppPaths.birthdayParkListUrl(), items).execute();
	}
}
