/*
 * Hosts a single AvatarMgrFragment that fills the activity's content area, with window flags 1024
 * set before it is added.
 */
package com.tencent.zebra.ui.avatar;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import com.tencent.zebra.util.logging.Logger;

public class AvatarMgrActivity extends FragmentActivity
{
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    Logger.log("AvatarMgrActivity", "[onCreate] + Begin");

    getWindow().setFlags(1024, 1024);

    // The tag lookup keeps a second fragment from being added when the activity is recreated and
    // the fragment manager has already restored the first.
    if (getSupportFragmentManager().findFragmentByTag("AvatarMgrActivity") == null)
    {
      FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
      transaction.add(android.R.id.content, new AvatarMgrFragment(), "AvatarMgrActivity");
      transaction.commit();
    }
    Logger.log("AvatarMgrActivity", "[onCreate] + End");
  }
}
