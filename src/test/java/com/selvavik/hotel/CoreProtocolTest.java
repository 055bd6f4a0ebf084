package com.selvavik.hotel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.alibaba.fastjson.JSON;
import com.selvavik.hotel.data.Constants;
import com.selvavik.hotel.http.exception.WrongPWDException;
import com.selvavik.hotel.model.User;
import com.selvavik.hotel.model.UserAuthResult;
import com.selvavik.hotel.protocol.InmallProtocol;
import com.selvavik.hotel.protocol.model.CheckVersionBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** InmallProtocol calls of each kind through BaseProtocol, Caller and the parsers, against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class CoreProtocolTest {

    @Before
    public void pointAtBackend() {
        Constants.HOST = AppRun.backend().url();
        Constants.TOKEN = null;
    }

    @Test
    public void plainEncryptedAndRawRequests() throws Exception {
        // plain form, answer mapped by fastjson
        CheckVersionBean version = InmallProtocol.checkVersion();
        assertEquals(1, version.getStat());
        assertEquals(AppRun.backend().state().version.getString("server_version"), version.server_version);

        // encrypted form, answer decrypted and mapped; the token then signs the next request
        AppRun.backend().state().addUser("13700000001", "123456");
        UserAuthResult auth = InmallProtocol.authPhone("13700000001", "123456", 0, "", "");
        assertEquals(1, auth.getStat());
        Constants.setToken(auth.getToken());
        User user = InmallProtocol.userInfo();
        assertEquals("13700000001", user.getPhone());

        // encrypted form, raw answer text
        String cities = InmallProtocol.getCityStr("");
        assertEquals(1, JSON.parseObject(cities).getIntValue("stat"));
        assertTrue(cities.contains("上海"));
    }

    @Test
    public void wrongPasswordStatIsRaisedAndTokenRules() throws Exception {
        AppRun.backend().state().addUser("13700000002", "123456");
        try {
            InmallProtocol.authPhone("13700000002", "654321", 0, "", "");
            fail("a wrong password must be refused");
        } catch (WrongPWDException e) {
            // stat 12 of the envelope
        }

        Constants.setToken("device-abc");
        assertFalse(Constants.haveAccount());
        Constants.setToken("");
        assertEquals("device-abc", Constants.TOKEN);
        Constants.setToken("user-token");
        assertTrue(Constants.haveAccount());
    }
}
