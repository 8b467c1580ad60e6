/*
 * Base for tab activities with a spinner in the toolbar in place of a plain title.
 * getCustomTitleView inflates the spinner once and registers this activity as its selection
 * listener. onCreate builds the secondary layout and then fills the spinner with getSpinnerItems,
 * so subclasses change the entries by overriding that method and react through onItemSelected.
 */
package com.dralerex.android;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dralerex.android.ui.widget.SkinnySpinner;
import com.dralerex.android.ui.widget.SpinnerSelectionListener;
import com.dralerex.android.ui.widget.SpinnerView;

public abstract class SpinnerTabActivity extends BaseTabActivity 
														implements SpinnerSelectionListener {
	
	
	SkinnySpinner spinner;
	
    @Override
    public final int getLayoutId() {
        return R.layout.activity_base_secondary;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // spinner is assigned only in getCustomTitleView. That must have run by this point, or
        // setAdapter fails on null.
        initBaseLayout();
        
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getSupportActionBar().getThemedContext(),
                R.layout.spinner_item_inverse_large, getSpinnerItems());
        adapter.setDropDownViewResource(R.layout.item_list_activated);
        spinner.setAdapter(adapter);
    }
	
	@Override
    public final View getCustomTitleView() {

        // Later calls return the cached view, so the spinner and title are inflated and wired only
        // once.
        if (customTitleView != null){
            return customTitleView;
        }

        // inflate spinner container
        customTitleView = LayoutInflater.from(
                getSupportActionBar().getThemedContext())
                .inflate(R.layout.ab_title_spinner, null, false);
        
        spinner = (SkinnySpinner) customTitleView.findViewById(R.id.spinner);

        spinner.setOnItemSelectedListener(this);
        spinner.setDropDownAnchor(customTitleView.findViewById(R.id.anchor));
        
        // set up title
        titleView = (TextView) customTitleView.findViewById(R.id.title);
        // The title view starts fully transparent, so at first only the spinner is visible.
        titleView.setAlpha(0f);

        return customTitleView;
    }
	
	@Override
	public void onItemSelected(SpinnerView<?> parent, int position) {
	}

	/**
	 * Spinner positions follow this array's order: position 0 is lifting progress and 1 is profile
	 * progress.
	 */
	protected String[] getSpinnerItems() {
		return new String[]{
			getString(R.string.lifting_progress),
			getString(R.string.profile_progress)
		};
	}
}
