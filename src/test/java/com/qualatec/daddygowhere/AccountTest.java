package com.qualatec.daddygowhere;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;
import com.qualatec.daddygowhere.net.BaseResponseMessage;
import com.qualatec.daddygowhere.net.RequestLogin;
import com.qualatec.daddygowhere.net.RequestRegister;
import com.qualatec.daddygowhere.net.ResponseLogin;
import com.qualatec.daddygowhere.util.LoginStatusManager;
import com.qualatec.daddygowhere.util.MD5Class;
import com.qualatec.dadwheregoing.BaseApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @Test
    public void registeredUserLogsInAndIsRestoredAfterRestart() throws Exception {
        RequestRegister register = new RequestRegister();
        register.phone = "13911110001";
        register.pwd = "secret1";
        assertEquals(0, TestServer.send(register).res_code);

        RequestLogin wrong = new RequestLogin();
        wrong.uname = register.phone;
        wrong.pwd = MD5Class.MD5Encode("secret2");
        assertEquals(-3, TestServer.send(wrong).res_code);

        RequestLogin login = new RequestLogin();
        login.uname = register.phone;
        login.pwd = MD5Class.MD5Encode("secret1");
        BaseResponseMessage reply = TestServer.send(login);
        assertEquals(0, reply.res_code);
        ResponseLogin result = new Gson().fromJson(reply.result.toString(), ResponseLogin.class);
        assertEquals(register.phone, result.user.getPhone());

        BaseApplication.sstoken = result.sstoken;
        LoginStatusManager.saveUser(result.user);
        BaseApplication.user = null;
        BaseApplication.sstoken = "";
        // A restart reads the stored login back the way BaseApplication.onCreate does.
        Method initUser = BaseApplication.class.getDeclaredMethod("initUser");
        initUser.setAccessible(true);
        initUser.invoke(RuntimeEnvironment.getApplication());
        assertEquals(result.user.getId(), BaseApplication.user.getId());
        assertEquals(result.sstoken, BaseApplication.sstoken);
    }
}
