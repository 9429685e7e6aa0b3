/*
 * Shows the contact phone numbers for the logged-in user's school and places a call to the one the
 * user taps. onCreate reads the school id and server address from the application's login info,
 * then get_phone posts the id to that server. A non-empty reply is parsed with Gson into
 * phone_info and split into the parallel lists phone_name and phone_num, which initdata_list turns
 * into rows for a SimpleAdapter. Tapping a row confirms the number in a dialog and, once
 * CALL_PHONE is granted, starts an ACTION_CALL intent. A failed request, an empty reply or zero
 * parsed entries ends in a blocking alert whose confirm button closes the page.
 */
package com.example.is.activities.setting;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.example.is.ISApplication;
import com.example.is.R;
import com.example.is.bean.jsonbean.ContactusPhoneJsonBean;
import com.example.is.bean.login.LoginResultInfoBean;
import com.example.is.utils.net.http.ISHttpCallback;
import com.example.is.utils.net.http.ISHttpUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obvalia.base.Utils.ToastUtil;
import com.obvalia.base.Utils.tool.AppInfoUtil;
import com.obvalia.base.Utils.tool.IsStringUtil;
import com.obvalia.base.Utils.ui.StatusBarUtil;
import com.obvalia.base.Utils.ui.UIUtils;
import com.obvalia.base.Utils.ui.customView.ISAlertDialog;
import com.obvalia.base.Utils.ui.customView.PermissionDialog;
import com.obvalia.base.base.BaseActivitySimple;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.SettingService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** 电招办电话页面 */
public class ContactusPhoneListActivity extends BaseActivitySimple {

  /**
   * Stays without an adapter until the reply has been parsed; rows only appear after a successful
   * request.
   */
  private ListView call_esq_list;
  /**
   * phone_name and phone_num are parallel lists filled in reply order, so index i of both comes
   * from the same entry and a tapped row's position indexes both.
   */
  private ArrayList<String> phone_name = null;
  private ArrayList<String> phone_num = null;
  /**
   * Parsed reply; initdata_list takes its size as the row count, so it must be set before that
   * call.
   */
  private ArrayList<ContactusPhoneJsonBean> phone_info = null;
  /**
   * Row maps keyed by "phone_name" and "phone_num", the same keys the adapter's from array binds
   * to the item layout's two text views.
   */
  private ArrayList<Map<String, Object>> oList;
  private SimpleAdapter adapter;
  /**
   * Both are copied from the login info in onCreate: schoolIP prefixes the request URL and
   * schoolID is sent as the "schoolid" form field.
   */
  private String schoolID;
  private String schoolIP;
  private TextView title;
  private ImageButton titleback;
  private LinearLayout linearLayout;
  /**
   * Position of the last tapped row, read later by the dial button's callback to build the tel:
   * URI.
   */
  private int posion;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Window features must be requested before setContentView adds content, so this order is
    // required.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.call_esq_phone_layout);
    // Views are looked up first because the status bar setup and title text below use them.
    init();
    ISApplication app = (ISApplication) this.getApplication();
    LoginResultInfoBean loginfo = app.getLoginInfo();
    schoolID = loginfo.getSchoolID();
    schoolIP = loginfo.getSchoolIp();
    String navicolor = loginfo.getNavicolor();
    StatusBarUtil.initSystemBar(this, linearLayout);
    // A value containing "0x" is rewritten to the "#" form, for example "0x3366FF" becomes
    // "#3366FF"; any other value, null included, falls back to the default title-bar color.
    if (navicolor != null && navicolor.contains("0x")) {
      navicolor = navicolor.replace("0x", "#");
    } else {
      linearLayout.setBackgroundColor(UIUtils.getColor(this, R.color.zhuangtailan));
    }
    title.setText(R.string.esq_phone);
    // The lists are created before get_phone starts so the success callback has somewhere to
    // append.
    phone_name = new ArrayList<String>();
    phone_num = new ArrayList<String>();

    titleback.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            finish();
          }
        });
    // The request is started last, after every field it relies on has been set.
    get_phone();
  }

  private void init() {
    call_esq_list = (ListView) findViewById(R.id.call_esq_list);
    title = findViewById(R.id.title);
    titleback = findViewById(R.id.titleBack);
    linearLayout = findViewById(R.id.title_layout);
  }

  /** 拿到电话 */
  public void get_phone() {
    // The URL is plain concatenation of schoolIP and the method path string, with no separator
    // added between them.
    String postUrl = schoolIP + getString(R.string.method_get_contactus_phone);
    Map<String, Object> hashMap = new HashMap<String, Object>();
    hashMap.put("schoolid", schoolID);

    // The reply arrives through the callback; both failure variants end in the same closing alert.
    ISHttpUtils.HttpStatusPostRequest(
        postUrl,
        hashMap,
        new ISHttpCallback() {
          @Override
          public void onFailure(String message) {
            alert(getString(R.string.setting_nokefu));
          }

          @Override
          public void onFailure(int messageiId) {
            // Resolves the resource id to text and reuses the string overload, so both failures
            // look the same to the user.
            onFailure(getString(messageiId));
          }

          @Override
          public void onSuccess(String result) {
            // The reply is read as a JSON array of entries; each entry's username and phone are
            // appended to the two lists in array order.
            if (!IsStringUtil.isEmpty(result)) {
              Gson gson = new Gson();
              phone_info =
                  gson.fromJson(result, new TypeToken<List<ContactusPhoneJsonBean>>() {}.getType());
              for (ContactusPhoneJsonBean aPhoneInfo : phone_info) {
                phone_name.add(aPhoneInfo.getUsername());
                phone_num.add(aPhoneInfo.getPhone());
              }
              // The list is set up only when entries were parsed; an empty array lands in the
              // closing alert below.
              if (!(phone_name == null || phone_name.size() == 0)
                  && !(phone_num == null || phone_name.size() == 0)) {
                // Must run before the adapter is built, since it creates the oList the adapter
                // reads.
                initdata_list();
                adapter =
                    new SimpleAdapter(
                        ContactusPhoneListActivity.this,
                        oList,
                        R.layout.call_esq_item,
                        new String[] {"phone_name", "phone_num"},
                        new int[] {R.id.phone_name, R.id.phone_num});
                call_esq_list.setAdapter(adapter);
                call_esq_list.setOnItemClickListener(
                    new AdapterView.OnItemClickListener() {
                      @Override
                      public void onItemClick(
                          final AdapterView<?> parent, View view, final int position, long id) {
                        // Without CALL_PHONE granted, an explanation dialog comes first and the
                        // runtime request runs only from its button; when the permission is
                        // already granted, the else branch shows the dial dialog directly.
                        if (ContextCompat.checkSelfPermission(
                                ContactusPhoneListActivity.this, Manifest.permission.CALL_PHONE)
                            != PackageManager.PERMISSION_GRANTED) {
                          PermissionDialog.showPermissionDialog(
                              ContactusPhoneListActivity.this,
                              getString(R.string.permission_no_call_phone),
                              new ISAlertDialog.OnClickListener() {
                                @Override
                                public void OnClick(ISAlertDialog dialog, View view) {
                                  dialog.dismiss();
                                  // AndPermission runs the runtime request: onGranted shows the
                                  // same dial dialog as the granted branch, and onDenied handles a
                                  // refusal.
                                  AndPermission.with(ContactusPhoneListActivity.this)
                                      .permission(Manifest.permission.CALL_PHONE)
                                      .onGranted(
                                          new Action() {
                                            @Override
                                            public void onAction(List<String> permissions) {
                                              // The tapped position is stored in posion so the
                                              // dial button, pressed later, reads that row's
                                              // number.
                                              posion = position;
                                              ISAlertDialog
                                                  alertDialog = ISAlertDialog
                                                  .createDialog(
                                                      ContactusPhoneListActivity.this,
                                                      R.string.alert,
                                                      phone_num.get(posion),
                                                      R.string.alert_dial,
                                                      new ISAlertDialog.OnClickListener() {
                                                        @Override
                                                        public void OnClick(
                                                            final ISAlertDialog dialog,
                                                            View view) {
                                                          dialog.dismiss();
                                                          Intent intent =
                                                              new Intent(
                                                                  Intent.ACTION_CALL,
                                                                  Uri.parse(
                                                                      "tel:"
                                                                          + phone_num.get(
                                                                          posion)));
                                                          // The call is placed only if some activity resolves
                                                          // the intent; otherwise a toast reports that no
                                                          // target exists.
                                                          if (AppInfoUtil.isIntentAvaileble(
                                                              ContactusPhoneListActivity.this,
                                                              intent)) {
                                                            startActivity(intent);
                                                          } else {
                                                            ToastUtil
                                                                .showToast(
                                                                    ContactusPhoneListActivity.this,
                                                                    R.string
                                                                        .alert_no_intent_target);
                                                          }
                                                        }
                                                      },
                                                      R.string.cancel,
                                                      new ISAlertDialog.OnClickListener() {
                                                        @Override
                                                        public void OnClick(
                                                            final ISAlertDialog dialog,
                                                            View view) {
                                                          dialog.dismiss();
                                                        }
                                                      });
                                              // Not cancelable, so the dialog closes only through
                                              // its dial or cancel button.
                                              alertDialog.setCancelable(false);
                                              alertDialog.show();
                                            }
                                          })
                                      .onDenied(
                                          new Action() {
                                            @Override
                                            public void onAction(List<String> permissions) {
                                              // After a permanent refusal, a dialog offers the
                                              // app's permission settings: confirm runs
                                              // settingService.execute and cancel runs
                                              // settingService.cancel. A plain refusal only shows
                                              // a toast, and the next tap asks again.
                                              if (AndPermission.hasAlwaysDeniedPermission(
                                                  ContactusPhoneListActivity.this,
                                                  new String[] {Manifest.permission.CALL_PHONE})) {
                                                final SettingService settingService =
                                                    AndPermission.permissionSetting(
                                                        ContactusPhoneListActivity.this);
                                                ISAlertDialog.createDialog(
                                                    ContactusPhoneListActivity.this,
                                                    R.string.alert,
                                                    getString(R.string.permission_no_call_phone),
                                                    R.string.confirm,
                                                    new ISAlertDialog.OnClickListener() {
                                                      @Override
                                                      public void OnClick(
                                                          final ISAlertDialog dialog, View view) {
                                                        settingService.execute();
                                                        dialog.dismiss();
                                                      }
                                                    },
                                                    R.string.cancel,
                                                    new ISAlertDialog.OnClickListener() {
                                                      @Override
                                                      public void OnClick(
                                                          final ISAlertDialog dialog, View view) {
                                                        settingService.cancel();
                                                        dialog.dismiss();
                                                      }
                                                    }).show();
                                              } else {
                                                ToastUtil
                                                    .showToast(
                                                        ContactusPhoneListActivity.this,
                                                        R.string.permission_no_call_phone);
                                              }
                                            }
                                          })
                                      .start();
                                }
                              }, null);
                        } else {
                          // Permission already held: store the position and go straight to the
                          // dial confirmation.
                          posion = position;
                          ISAlertDialog alertDialog1 =
                              ISAlertDialog.createDialog(
                                  ContactusPhoneListActivity.this,
                                  R.string.alert,
                                  phone_num.get(posion),
                                  R.string.alert_dial,
                                  new ISAlertDialog.OnClickListener() {
                                    @Override
                                    public void OnClick(final ISAlertDialog dialog, View view) {
                                      dialog.dismiss();
                                      Intent intent =
                                          new Intent(
                                              Intent.ACTION_CALL,
                                              Uri.parse("tel:" + phone_num.get(posion)));
                                      if (AppInfoUtil.isIntentAvaileble(
                                          ContactusPhoneListActivity.this, intent)) {
                                        startActivity(intent);
                                      } else {
                                        ToastUtil.showToast(
                                            ContactusPhoneListActivity.this,
                                            R.string.alert_no_intent_target);
                                      }
                                    }
                                  },
                                  R.string.cancel,
                                  new ISAlertDialog.OnClickListener() {
                                    @Override
                                    public void OnClick(final ISAlertDialog dialog, View view) {
                                      dialog.dismiss();
                                    }
                                  });
                          // Like the dialog in the permission path, it can only be left through
                          // its dial or cancel button.
                          alertDialog1.setCancelable(false);
                          alertDialog1.show();
                        }
                      }
                    });
              } else {
                alert(getString(R.string.setting_nokefu));
              }
            } else {
              alert(getString(R.string.setting_nokefu));
            }
          }
        });
  }

  /**
   * Used for every error path here; its only button dismisses the dialog and then finishes the
   * activity, leaving the page.
   */
  public void alert(String message) {
    ISAlertDialog isAlertDialog = new ISAlertDialog(this, R.style.ISDialogTheme);
    isAlertDialog.setTitle(R.string.alert);
    isAlertDialog.setMessage(message);
    isAlertDialog.setPositiveButton(
        R.string.confirm,
        new ISAlertDialog.OnClickListener() {
          @Override
          public void OnClick(final ISAlertDialog dialog, View view) {
            dialog.dismiss();
            finish();
          }
        });
    // Back cannot dismiss it, so the confirm button is the only way out.
    isAlertDialog.setCancelable(false);
    isAlertDialog.show();
  }

  /** 初始化页面 */
  public void initdata_list() {

    // Builds one map per parsed entry from the name and number at the same index; with three
    // entries, i runs 0 to 2 and oList gets three maps.
    int count;
    oList = new ArrayList<Map<String, Object>>();
    // The row count comes from phone_info while values are read from phone_name and phone_num, so
    // both lists must be at least as long as phone_info; this holds because they were filled from
    // it in the same pass.
    count = phone_info.size();
    if (!(phone_info == null || count == 0)) {
      for (int i = 0; i < count; i++) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("phone_name", phone_name.get(i));
        map.put("phone_num", phone_num.get(i));

        oList.add(map);
      }
    } else {
      // Reached only with no entries; the alert's confirm button finishes the activity.
      alert(getString(R.string.phone_esq));
    }
  }

  /**
   * Static entry point that opens this page from any Context; no extras are passed because the
   * school details come from the login info.
   */
  public static void startActivity(final Context context) {
    Intent intent = new Intent(context, ContactusPhoneListActivity.class);
    context.startActivity(intent);
  }
}
