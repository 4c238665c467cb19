/*
 * Base class for support-library fragments. It implements both pull-to-refresh listeners with
 * empty bodies, so subclasses override only the ones they use. It also logs lifecycle steps under
 * one tag and offers a toast helper and a loading-dialog start/end pair.
 */
package com.bradano.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.bradano.keluoli.R;
import com.bradano.widget.LoadingDialog;
import com.bradano.widget.PullToRefreshView;

public class BaseFragment extends Fragment implements PullToRefreshView.OnFooterRefreshListener,PullToRefreshView.OnHeaderRefreshListener{
	
	public final String TAG = "BaseFragment";
	/**
	 * Holds the dialog from the latest onDialogStart and stays null until that is first called.
	 */
	LoadingDialog loading_dialog = null;
	
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		
	}

	@Override
    public void onCreate(Bundle savedInstanceState) 
    {
    	super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
    {
    	return super.onCreateView(inflater, container, savedInstanceState);
    }
    
    @Override
    public void onDestroy()
    {
    	  Log.d(TAG, "onDestroy");
    	  super.onDestroy();
    }
    
    @Override
    public void onPause()
    {
    	 Log.d(TAG, "onPause");
    	 super.onPause();
    }
    
    @Override
    public void onResume()
    {
    	  Log.d(TAG, "onResume");
    	  super.onResume();
    }
    @Override
    public void onStart()
    {
    	  Log.d(TAG, "onStart");
    	  super.onStart();
    }
    
    /**
     * Fragment has no onKeyDown of its own, so this runs only when other code calls it; the
     * default false reports the key as not handled.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        return false;
    }
    
    public static void showToast( Context context , String text) {
		   // Does nothing if either the context or the text is null.
		   if ((context != null) && (text != null))
			      Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
    
    
    /**加载对话框显示**/
    public void onDialogStart()
    {
    	// Each call replaces the stored dialog, so each start should be paired with one
    	// onDialogEnd. getActivity() must be non-null, which means the fragment must be attached.
    	loading_dialog = new LoadingDialog(getActivity());
		loading_dialog.setText(getString(R.string.loading));
		loading_dialog.show();
    }

    public void onDialogEnd()
    {
    	// Does nothing if onDialogStart never ran.
    	if(loading_dialog != null)
    	{
    		loading_dialog.dismiss();
    	}
    }
    

}
