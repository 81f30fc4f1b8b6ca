/*
 * Declares an empty fragment that inherits everything from BaseFragment.
 */
package com.android.kstone.app.activity.me.fragment;

import com.android.kstone.app.fragment.base.BaseFragment;

public class ObtainRewardFragment extends BaseFragment{

}
