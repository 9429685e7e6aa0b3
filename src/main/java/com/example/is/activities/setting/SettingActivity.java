/*
 * Hosts a SettingFragmentWebview in fragment_container of the activity_main layout. onCreate sets
 * up a title-less window, then findViews reuses a fragment already in the container instead of
 * adding a second one.
 */
package com.example.is.activities.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import androidx.fragment.app.FragmentTransaction;

import com.example.is.R;
import com.example.is.fragments.SettingFragmentWebview;
import com.obvalia.base.base.BaseActivitySimple;

/** 我的设置 */
public class SettingActivity extends BaseActivitySimple {

  private SettingFragmentWebview webFragment;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Must precede setContentView, which adds the window content.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.activity_main);
    findViews();
  }

  private void findViews() {
    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
    // On a fresh instance with no restored fragment, the first call adds the fragment to
    // fragment_container; a repeated call or a restored fragment only shows it.
    if (webFragment == null && getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof SettingFragmentWebview) {
      webFragment = (SettingFragmentWebview) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
      transaction.show(webFragment);
    } else if (webFragment == null) {
      webFragment = new SettingFragmentWebview();
      transaction.add(R.id.fragment_container, webFragment);
    } else {
      transaction.show(webFragment);
    }
    // One commit covers whichever add or show was chosen above.
    transaction.commit();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
  }

  /**
   * Static entry point that opens the settings page from any Context, with no extras.
   */
  public static void startActivity(final Context context) {
    Intent intent = new Intent(context, SettingActivity.class);
    context.startActivity(intent);
  }
}
