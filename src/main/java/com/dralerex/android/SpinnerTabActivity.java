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
        // This is fixed to the secondary layout, and subclasses cannot change it.
        return R.layout.activity_base_secondary;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // spinner is assigned only in createTitleSpinnerView. That must have run by this point, or
        // setAdapter fails on null.
        initBaseLayout();
        
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getSupportActionBar().getThemedContext(),
                R.layout.spinner_item_inverse_large, getSpinnerItems());
        adapter.setDropDownViewResource(R.layout.item_list_activated);
        spinner.setAdapter(adapter);
    }
	
	@Override
    public final View createTitleSpinnerView() {

        // The container is built once, and later calls return the cached view.
        if (spinnerContainer != null){
            return spinnerContainer;
        }

        // inflate spinner container
        spinnerContainer = LayoutInflater.from(
                getSupportActionBar().getThemedContext())
                .inflate(R.layout.ab_title_spinner, null, false);
        
        spinner = (SkinnySpinner) spinnerContainer.findViewById(R.id.spinner);

        spinner.setOnItemSelectedListener(this);
        spinner.setDropDownAnchor(spinnerContainer.findViewById(R.id.anchor));
        
        // set up title
        titleView = (TextView) spinnerContainer.findViewById(R.id.title);
        // The title starts fully transparent.
        titleView.setAlpha(0f);

        return spinnerContainer;
    }
	
	@Override
	public void onItemSelected(SpinnerView<?> parent, int position) {
	}

	/**
	 * Array order defines spinner positions: 0 is lifting progress, 1 is profile progress.
	 */
	protected String[] getSpinnerItems() {
		return new String[]{
			getString(R.string.lifting_progress),
			getString(R.string.profile_progress)
		};
	}
}
