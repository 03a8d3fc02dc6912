/*
 * Shows the shopping web page full screen by placing a KindergartenShoppingFragment in its
 * container.
 */
package com.fenmenix.phoneclassroom.activitys;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.fenmenix.phoneclassroom.R;
import com.fenmenix.phoneclassroom.base.BaseActivity;

public class MailActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mail);
        // The fragment is added only on first creation. After recreation the FragmentManager
        // restores the existing one, so adding again would stack a second copy.
        if (savedInstanceState == null) {
            KindergartenShoppingFragment fragment = new KindergartenShoppingFragment();

            addFragment(R.id.fragment_container, fragment);
        }
    }

    /**
     * Adds the fragment to the given container in a single committed transaction.
     */
    protected void addFragment(int containerViewId, Fragment fragment) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        fragmentTransaction.add(containerViewId, fragment);
        fragmentTransaction.commit();
    }
}
