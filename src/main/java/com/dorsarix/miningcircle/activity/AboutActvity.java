/*
 * Shows the about screen: a title bar with only a back button, three tappable contact lines and a
 * QR code image fetched from the server. onCreate wires the views and then starts the QR code
 * request. The reply arrives later on a callback, which hands the image address to the image
 * loader. Taps on the contact lines all go through the shared onClick, and each line builds a
 * different intent from the text it currently shows.
 */
package com.dorsarix.miningcircle.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.example.miningcircle.R;
import com.dorsarix.miningcircle.MiningCircleActivity;
import com.dorsarix.miningcircle.imageloder.ImageLoaderManager;
import com.dorsarix.miningcircle.util.CkxTrans;
import com.dorsarix.miningcircle.util.VolleyUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 关于我们界面
 */
public class AboutActvity extends MiningCircleActivity implements View.OnClickListener {
    private Activity mActivity;
    private TextView mining;
    private TextView mail;
    private TextView tel;
    private ImageView codeImage;
    /**
     * Created once in onCreate and used later from the request callback to fill codeImage.
     */
    private ImageLoaderManager imageLoder;
    private ImageView back;
    private ImageView right;
    private ImageView title_image;
    private TextView titleName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because Android does not accept window features once the
        // content is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_miningcircle_about);
        mActivity = this;
        codeImage = (ImageView) findViewById(R.id.code_iamge);
        imageLoder = new ImageLoaderManager(mActivity);
        mining = (TextView) findViewById(R.id.mining);
        mining.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
        mining.setOnClickListener(this);
        mail = (TextView) findViewById(R.id.mail);
        mail.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
        mail.setOnClickListener(this);
        tel = (TextView) findViewById(R.id.tel);
        tel.setOnClickListener(this);
        // The title bar's parts are looked up inside the home_title view. The right and center
        // images are hidden, so only the back button and the text title show.
        View titleView = findViewById(R.id.home_title);
        back = (ImageView) titleView.findViewById(R.id.left_image);
        right = (ImageView) titleView.findViewById(R.id.right_image);
        title_image = (ImageView) titleView.findViewById(R.id.title_image);
        titleName = (TextView) titleView.findViewById(R.id.title_name);
        titleName.setVisibility(View.VISIBLE);
        titleName.setText("关于我们");
        title_image.setVisibility(View.INVISIBLE);
        right.setVisibility(View.INVISIBLE);
        back.setBackgroundResource(R.drawable.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AboutActvity.this.finish();
            }
        });

        // The request runs in the background, so onCreate returns before the code image arrives.
        try {
            LoadCode();
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

    private void LoadCode() throws JSONException {

        Map<String, String> params = new HashMap<String, String>();

        params.put("cmd", "qrcode");
        VolleyUtil.getInstance(mActivity).doRequst(Request.Method.POST, "http://app-host.example/m3/appproxy.do?v3", params, new VolleyUtil.VolleyCallBack() {

            @Override
            public void onSuccess(JSONObject result) {
                if (result != null) {
                    // CkxTrans turns the reply's text into a map. If the qrcode entry is missing,
                    // the string concatenation on the next line turns the null into the text
                    // "null".
                    Map mapData = CkxTrans.getMap(result + "");
                    String imageUrl = mapData.get("qrcode") + "";
                    imageLoder.setViewImage(codeImage, imageUrl, R.drawable.logo);
                }
            }

            // Failures are ignored, so codeImage keeps whatever it showed before the request.
            @Override
            public void OnError(VolleyError error) {

            }
        }, true);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mining:
                // The link text shown on screen is passed as the page address, so the label itself
                // has to be a loadable URL.
                Intent mintent = new Intent(mActivity, WebViewActiity.class);
                mintent.putExtra("url", mining.getText());
                mintent.putExtra("titlename", "矿业圈");
                startActivity(mintent);
                break;
            case R.id.tel:
                // ACTION_CALL dials the shown number at once instead of opening the dialer first.
                Intent intenttel = new Intent(Intent.ACTION_CALL);
                intenttel.setData(Uri.parse("tel:" + tel.getText()));
                startActivity(intenttel);
                break;
            case R.id.mail://发送邮件
                // SENDTO with a mailto address limits the chooser to mail apps. The same address
                // is also put into the CC list.
                Uri uri = Uri.parse("mailto:" + mail.getText());
                String[] email = {mail.getText().toString()};
                Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
                intent.putExtra(Intent.EXTRA_CC, email); // 抄送人
                startActivity(Intent.createChooser(intent, "请选择邮件类应用"));
                break;
            default:
                break;
        }
    }
}
