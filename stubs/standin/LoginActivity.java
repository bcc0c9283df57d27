// Stand-in for the sign-in service (not rebuilt): one screen that signs in a local user with the
// name typed in, so screens that need a user can go on.
package standin;

import android.os.Bundle;
import android.widget.EditText;

import com.my.banana.R;
import com.my.banana.base.ui.BaseActivity;
import com.my.banana.bl.db.UserManager;

public class LoginActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        findViewById(R.id.m_login_tv).setOnClickListener(v -> {
            String name = ((EditText) findViewById(R.id.m_name_et)).getText().toString().trim();
            UserManager.getInstance().login("local_" + (name.isEmpty() ? "user" : name));
            finish();
        });
    }
}
