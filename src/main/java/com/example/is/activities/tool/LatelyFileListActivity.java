/*
 * Lists recently opened files read from the "fileLately" preference and opens a tapped one in
 * ISFilePreviewWebviewActivity. The stored value holds one file per line, as tab-separated fields:
 * URL, time, then name. Each parsed record becomes a FileInfo in fileList. fileList backs the
 * adapter, and a tapped row's position indexes into it. Login info is read to set the title-bar
 * colour. openInOtherApp hands a local file to another app through an ACTION_VIEW intent.
 */
package com.example.is.activities.tool;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.example.is.ISApplication;
import com.example.is.R;
import com.example.is.activities.myis.ISFilePreviewWebviewActivity;
import com.example.is.adapter.quan.LatelyFileListAdapter;
import com.example.is.bean.login.LoginResultInfoBean;
import com.obvalia.base.Utils.SPUtils;
import com.obvalia.base.Utils.ToastUtil;
import com.obvalia.base.Utils.tool.AppInfoUtil;
import com.obvalia.base.Utils.tool.FileUtils;
import com.obvalia.base.Utils.ui.StatusBarUtil;
import com.obvalia.base.Utils.ui.UIUtils;
import com.obvalia.base.base.BaseActivitySimple;
import com.obvalia.fileselectorlibrary.model.FileInfo;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;

public class LatelyFileListActivity extends BaseActivitySimple {

    private ListView fileListView;
    private LinearLayout linearLayout;
    private ArrayList<FileInfo> fileList;
    private String schoolID;
    private String schoolIP;
    private String userID;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_file_lately);
        // This helper takes no arguments, so it does not clash with Activity.findViewById. It must
        // run before initData, whose setListUI uses fileListView.
        findViewById();
        initData();
        LoginResultInfoBean loginInfo = ((ISApplication) getApplication()).getLoginInfo();
        schoolID = loginInfo.getSchoolID();
        userID = loginInfo.getUserID();
        String navicolor = loginInfo.getNavicolor();
        schoolIP = loginInfo.getSchoolIp();
        //----------------标题栏------------------------------//
        StatusBarUtil.initSystemBar(this, linearLayout);
        // The default R.color.zhuangtailan background applies when the navigation colour is null
        // or has no "0x".
        if (navicolor == null || !navicolor.contains("0x")) {
            linearLayout.setBackgroundColor(UIUtils.getColor(this, R.color.zhuangtailan));
        } else {
            navicolor.replace("0x", "#");
        }
    }

    private void findViewById() {
        linearLayout = findViewById(R.id.title_layout);
        TextView module = findViewById(R.id.title);
        fileListView = findViewById(R.id.list_file);

        module.setText(R.string.file_lately);

        ImageButton backTitle = findViewById(R.id.titleBack);
        backTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initData(){
        fileList = new ArrayList<FileInfo>();

        //读取fileLately相关文件属性数据
        String latelyStr = String.valueOf(SPUtils.get(this, "fileLately", ""));
        // Example: "u\t10:00\ta.pdf\nbad" gives one FileInfo (path u, time 10:00, name a.pdf). The
        // line "bad" has only one field and is skipped. An empty stored value splits to a single
        // empty line, which leaves the list empty. Fields after the third are ignored.
        String[] fileArr = latelyStr.split("\n");
        for (String fileStr : fileArr) {
            String[] fileAttr = fileStr.split("\t");
            if (fileAttr.length >= 3) {
                String fileUrl, time, fileName;
                fileUrl = fileAttr[0];
                time = fileAttr[1];
                fileName = fileAttr[2];
                FileInfo bean = new FileInfo();
                bean.setFileName(fileName);
                bean.setFilePath(fileUrl);
                bean.setTime(time);
                fileList.add(bean);
            }
        }

        //将读取的数据写入fileLately文件
        SPUtils.put(this, "fileLately", latelyStr);
        setListUI();
    }

    private void setListUI(){
        LatelyFileListAdapter adapter = new LatelyFileListAdapter(fileList, this);
        fileListView.setAdapter(adapter);
        fileListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String urlStr = fileList.get(position).getFilePath();
                // Preview address: the path's bytes are Base64 encoded, then URL-encoded (a plus
                // sign becomes %2B), and appended as the url parameter.
                byte[] urlBytes = urlStr.getBytes();
                // Base64.DEFAULT wraps long output and ends it with a newline, so the newline is
                // URL-encoded along with the rest.
                String base64Url= Base64.encodeToString(urlBytes,Base64.DEFAULT);
                String url = "https://preview.example/onlinePreview?url="+ URLEncoder.encode(base64Url);
                Intent intent = new Intent(LatelyFileListActivity.this, ISFilePreviewWebviewActivity.class);
                intent.putExtra("url",url);
                intent.putExtra("fileName",fileList.get(position).getFileName());
                // The raw stored path goes in fileUrl for the preview screen, while filePath is
                // passed as an empty string.
                intent.putExtra("fileUrl",fileList.get(position).getFilePath());
                intent.putExtra("filePath","");
                startActivity(intent);
            }
        });
    }

    private void openInOtherApp(File file, String type) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri uri = FileUtils.getFileUri(this, file);
            intent.setData(uri);
            // setFlags replaces all flags and addFlags then ORs in NEW_TASK, so both flags end up
            // set; the read grant lets the receiving app open the content URI.
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // A matching app is checked for first, and when none is found a toast is shown instead
            // of starting the intent.
            if (AppInfoUtil.isIntentAvaileble(this, intent)) {
                startActivity(intent);
            } else {
                ToastUtil.showToast(this, R.string.alert_no_intent_target);
            }
        } catch (ActivityNotFoundException anf) {
            // If the start still fails, the type string is passed to AppInfoUtil.getBrowserApp
            // instead.
            AppInfoUtil.getBrowserApp(this, type);
        }
    }
}
