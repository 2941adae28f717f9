package com.zendara.selfcares.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.zendara.selfcares.activity.MainActivity;
import com.zendara.selfcares.host.AppHost;
import com.zendara.selfcares.host.StubServer;
import com.zendara.selfcares.util.LoginDataStore;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Issue 11: launch, sign up, log in with the OTP, the profile on home, logout, the forced logout on 401. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

  @Before
  public void seed() throws Exception {
    StubServer.reset();
  }

  @Test
  public void logInWithTheOtpTheServerMade() throws Exception {
    AppHost host = AppHost.logIn("0631234567");
    assertEquals(MainActivity.class, host.current().getClass());
    assertNotNull(LoginDataStore.Companion.getLoginInfo(host.current()));
  }
}
