/*
 * Hosts the reader fragment in the activity's content view. It adds the fragment only on a fresh
 * start, because a restored state already brings the fragment back.
 */
package com.dynoboyz.al_altanix

import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import app.altanix.pager.MainFragment

/**
 * The app's start: shows the reader, MainFragment.
 */
class MainActivity : FragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                    .add(android.R.id.content, MainFragment())
                    .commitNow()
        }
    }
}
