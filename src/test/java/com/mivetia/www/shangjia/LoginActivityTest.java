/*
 * Checks the login screen's input checks with Robolectric. Pressing login with no account shows
 * the empty-account toast. Once an account is typed but no password, the same press shows the
 * empty-password toast, so the account is checked before the password.
 */
package com.mivetia.www.shangjia;

import static com.mivetia.www.shangjia.TestSupport.latestToast;
import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.mivetia.www.shangjia.activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Test
    public void launcherRefusesEmptyAccountAndPassword() throws Exception {
        LoginActivity activity = (LoginActivity) TestSupport.launch().setup().get();
        activity.findViewById(R.id.login_layout_btn_login).performClick();
        assertEquals("账号不可为空", latestToast());
        ((EditText) activity.findViewById(R.id.login_layout_et_number)).setText(TestSupport.SHOP);
        activity.findViewById(R.id.login_layout_btn_login).performClick();
        assertEquals("密码不可为空", latestToast());
    }
}
