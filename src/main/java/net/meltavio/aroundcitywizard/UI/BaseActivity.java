package net.meltavio.aroundcitywizard.UI;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Subclasses supply the layout, view binding and state hooks, and onCreate calls them in a fixed
 * order.
 */
public abstract class BaseActivity extends AppCompatActivity {
	/**
	 * Always returns true so it can serve directly as a "handled" result.
	 */
	protected boolean goBack(){
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			finishAfterTransition();
		} else {
			finish();
		}
		return true;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getLayoutId());
		// Views are bound before either state hook, so both may use them.
		initViews();
		// restoreState runs before initState(true), so initState sees the restored values.
		if (savedInstanceState != null) {
			restoreState(savedInstanceState);
			initState(true);
		} else {
			initState(false);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Called after the superclass has finished its own teardown.
		releaseResources();
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		// Always call the superclass so it can restore the view hierarchy
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// Subclass entries are written before the superclass saves the view hierarchy.
		saveState(savedInstanceState);
		// Always call the superclass so it can save the view hierarchy state
		super.onSaveInstanceState(savedInstanceState);
	}

	protected abstract int getLayoutId();

	protected abstract void initViews();

	/**
	 * Initializes the initial screen's state.
	 * 
	 * @param isRestored
	 *            Indicates that the state is restored from the bundle if
	 *            <code>true</code> and opened for the first time otherwise.
	 * */
	protected abstract void initState(boolean isRestored);

	/**
	 * Saves the instance's state into the bundle.
	 * 
	 * @param savedInstanceState
	 *            The bundle for saving a new state.
	 * */
	protected abstract void saveState(Bundle savedInstanceState);

	/**
	 * Restores the instance's state from the arguments.
	 * 
	 * @param savedInstanceState
	 *            The bundle to restore state from.
	 * */
	protected abstract void restoreState(Bundle savedInstanceState);

	protected abstract void releaseResources();

}
