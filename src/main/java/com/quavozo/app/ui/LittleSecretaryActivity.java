/*
 * Hosts two secretary fragments in one container and switches between them with a radio group.
 * Each checked change begins a transaction in the shared transaction field, hides whichever
 * fragments exist, then adds or shows the chosen one and commits. Fragments are tagged with their
 * class names, so a recreated activity finds the existing instances instead of adding new copies.
 */
package com.quavozo.app.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.quavozo.app.BaseActivity;
import com.quavozo.app.R;

import support.vx.app.SupportBar;
import support.vx.app.SupportFragment;

public class LittleSecretaryActivity extends BaseActivity{
	private RadioGroup detail_radiogroup;
	private FragmentManager manager;
	/**
	 * Shared by the listener, hideAll and switchContent; it must be begun before either helper
	 * runs.
	 */
	private FragmentTransaction transaction;
	private SelectedSecretaryFragment selectedSecretaryFragment=null;
	private SecretaryListFragment secretaryListFragment=null;
	private Context mContext;
	
	@Override
	protected void onCreateSupport(Bundle savedInstanceState) {
		super.onCreateSupport(savedInstanceState);
		setContentView(R.layout.activity_secretary);
		mContext=getContext();
		SupportBar mSupportBar = new SupportBar(this);
		mSupportBar.getTitle().setText("小秘书服务");
		manager = getSupportFragmentManager();
		// After recreation the fragment manager has already restored the added fragments, so they
		// are looked up by their class-name tags; a fragment never added stays null and is created
		// on demand.
		if (savedInstanceState != null) {
			selectedSecretaryFragment=(SelectedSecretaryFragment) manager.findFragmentByTag(SelectedSecretaryFragment.class.getName());
			secretaryListFragment=(SecretaryListFragment) manager.findFragmentByTag(SecretaryListFragment.class.getName());
		}
		detail_radiogroup=(RadioGroup) findViewByID(R.id.detail_radiogroup);
		// The listener is registered before the first button is checked, so that checking it shows
		// the first fragment through the listener.
		radioGroupChange();
		((RadioButton)detail_radiogroup.getChildAt(0)).setChecked(true);

	}
	
	
	
	private void radioGroupChange() {
		detail_radiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
					transaction=manager.beginTransaction();
					hideAll();
					switch (checkedId) {
					case R.id.one_radio:
						if (selectedSecretaryFragment==null) {
							selectedSecretaryFragment=new SelectedSecretaryFragment();
						}
						switchContent(selectedSecretaryFragment);
						break;
					case R.id.two_radio:
						if (secretaryListFragment==null) {
							secretaryListFragment=new SecretaryListFragment();
						}
						switchContent(secretaryListFragment);
						break;
						default:
							break;
					}

			}
		});
	}
	/**
	 * 隐藏所有fragment
	 */
	private void hideAll(){
		if (selectedSecretaryFragment!=null) {
			transaction.hide(selectedSecretaryFragment);
		}
		if (secretaryListFragment!=null) {
    		transaction.hide(secretaryListFragment);
		}
	}
	
	/*
	 * 显示fragment，未添加时先添加
	 */
	private void switchContent(SupportFragment currentFragment){
			transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
	        // A fragment not yet added is added under its class name, which is the tag that
	        // onCreateSupport looks up after recreation.
	        if (!currentFragment.isAdded()) {
	            transaction.add(R.id.add_content, currentFragment, currentFragment.getClass().getName()).commit();
	        }else {
	        	transaction.show(currentFragment).commit();
	        }
		
	}


	/**
	 * 打开本页面
	 * @param context
	 */
	public static void open(Context context) {
		Intent intent = new Intent(context, LittleSecretaryActivity.class);
		context.startActivity(intent);
                                           
	}
    
    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 0 with RESULT_OK checks the second button; that fires the listener, which
		// shows the list fragment.
		if(requestCode==0&&resultCode==RESULT_OK){
			RadioButton rb=(RadioButton) detail_radiogroup.getChildAt(1);
			rb.setChecked(true);
		}
	}
}
