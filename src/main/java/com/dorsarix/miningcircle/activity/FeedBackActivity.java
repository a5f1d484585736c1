/*
 * Collects a written suggestion and posts it to the server as a feedback command. initUI wires the
 * title bar and the submit button. A tap passes the typed text to commitSuggest, which rejects
 * empty input with a toast and otherwise sends the request. The reply callback decides whether the
 * screen closes or stays open.
 */
package com.dorsarix.miningcircle.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.example.miningcircle.R;
import com.dorsarix.miningcircle.MiningCircleActivity;
import com.dorsarix.miningcircle.util.CkxTrans;
import com.dorsarix.miningcircle.util.VolleyUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 意见反馈界面
 */
public class FeedBackActivity extends MiningCircleActivity {
    private Activity mActivity;
    private Button comit;
    private EditText myMsg;// 意见
    private ImageView back;
    private ImageView right;
    private ImageView title_image;
    private TextView titleName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This has to come before setContentView, since Android does not accept window features
        // once the content is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_miningcircle_feedback);
        mActivity = this;
        initUI();
    }

    private void initUI() {
        myMsg = (EditText) findViewById(R.id.input_suggest);
        comit = (Button) findViewById(R.id.feedback);
        View titleView = findViewById(R.id.home_title);
        back = (ImageView) titleView.findViewById(R.id.left_image);
        right = (ImageView) titleView.findViewById(R.id.right_image);
        title_image = (ImageView) titleView.findViewById(R.id.title_image);
        titleName = (TextView) titleView.findViewById(R.id.title_name);
        titleName.setVisibility(View.VISIBLE);
        titleName.setText("意见反馈");
        title_image.setVisibility(View.INVISIBLE);
        // Only the back button and the text title remain visible in the title bar.
        right.setVisibility(View.INVISIBLE);
        back.setBackgroundResource(R.drawable.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FeedBackActivity.this.finish();
            }
        });
        comit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The catch is needed because commitSuggest declares the checked JSONException.
                try {
                    commitSuggest(myMsg.getText().toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void commitSuggest(String suggest) throws JSONException {
        // Blank input, as CkxTrans.isNull judges it, stops here with a prompt and sends nothing.
        if (CkxTrans.isNull(suggest)) {
            Toast.makeText(mActivity, "请输入您宝贵的意见", Toast.LENGTH_SHORT).show();
        } else {
            Map<String, String> params = new HashMap<String, String>();

            // The text is sent as-is under msg, with a fixed type of 0, to the same proxy address
            // the about screen uses for its QR code.
            params.put("cmd", "feedback");
            params.put("msg", suggest);
            params.put("type", "0");
            // The request runs in the background, so the toast and finish below happen later, on
            // the callback.
            VolleyUtil.getInstance(mActivity).doRequst(Request.Method.POST, "http://app-host.example/m3/appproxy.do?v3", params, new VolleyUtil.VolleyCallBack() {

                // The screen closes only after a successful reply. OnError only tells the user, so the
                // typed text stays and the user can press submit again.
                @Override
                public void onSuccess(JSONObject result) {
                    // The reply content is not read, so any success callback counts as accepted.
                    Toast.makeText(mActivity, "感谢您宝贵意见，我们会努力做到更好", Toast.LENGTH_SHORT).show();
                    FeedBackActivity.this.finish();
                }

                @Override
                public void OnError(VolleyError error) {
                    Toast.makeText(mActivity, "提交失败，请检查网络", Toast.LENGTH_SHORT).show();
                }
            }, true);
        }
    }
}
