/*
 * A base fragment that logs each lifecycle callback it overrides through Utils.debug, then, on
 * detach, clears the support library's private child fragment manager. Each override calls super
 * first, so the log line follows the framework's own handling.
 */
package me.torrenor.mobilecg.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import java.lang.reflect.Field;

import me.torrenor.mobilecg.util.Utils;

public class BaseFragment extends Fragment {
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// getClass() resolves to the concrete subclass, so log lines name the actual fragment
		// rather than BaseFragment.
		Utils.debug(getClass().getSimpleName() + " ---> Attach");
	}

	@Override
	public void onDetach() {
		super.onDetach();
		Utils.debug(getClass().getSimpleName() + " ---> Detach");

        /**
         * Clear the private child fragment manager through reflection so it is not reused after detach.
         */
        try {
            // The lookup depends on the support Fragment class declaring a field with exactly this
            // name.
            Field childFragmentManagerField = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManagerField.setAccessible(true);
            // This runs after super.onDetach(), so the framework's detach completes before the
            // field is nulled.
            childFragmentManagerField.set(this, null);

        } catch (NoSuchFieldException e) {
            // Either reflection failure is rethrown unchecked, so detach fails loudly instead of
            // leaving the manager in place.
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }

	}

	@Override
	public void onStart() {
		super.onStart();
		Utils.debug(getClass().getSimpleName() + " ---> Start");
	}

	@Override
	public void onStop() {
		super.onStop();
		Utils.debug(getClass().getSimpleName() + " ---> Stop");
	}

	@Override
	public void onPause() {
		super.onPause();
		Utils.debug(getClass().getSimpleName() + " ---> Pause");
	}

	@Override
	public void onResume() {
		super.onResume();
		Utils.debug(getClass().getSimpleName() + " ---> Resume");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Utils.debug(getClass().getSimpleName() + " ---> Create");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Utils.debug(getClass().getSimpleName() + " ---> Destroy");
	}
}
