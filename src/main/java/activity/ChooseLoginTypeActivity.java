package activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.belnemex.h5game.R;
import com.zt.sdk.control.YSDK;

/**
 * QQ / WeChat login chooser of the YSDK channel: a tap logs in on that platform and closes the chooser.
 */
public class ChooseLoginTypeActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zt_choose_login_type);
        findViewById(R.id.zt_login_qq).setOnClickListener(this);
        findViewById(R.id.zt_login_wx).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Any view other than the QQ button logs in with WeChat, so a new button needs its own
        // branch here.
        if (v.getId() == R.id.zt_login_qq) {
            YSDK.getInstance().login(YSDK.LOGIN_TYPE_QQ);
        } else {
            YSDK.getInstance().login(YSDK.LOGIN_TYPE_WX);
        }
        // The chooser closes as soon as a login is started, whatever its outcome.
        finish();
    }
}
