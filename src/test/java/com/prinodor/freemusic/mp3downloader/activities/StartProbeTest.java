package com.prinodor.freemusic.mp3downloader.activities;

import com.prinodor.freemusic.mp3downloader.AppTestBase;
import com.prinodor.freemusic.mp3downloader.BasicApp;
import com.prinodor.freemusic.mp3downloader.utils.PrefsUtils;

import org.junit.Test;

public class StartProbeTest extends AppTestBase {
    @Test
    public void probe() {
        long t = System.currentTimeMillis();
        MainActivity main = startApp();
        System.out.println("PROBE took " + (System.currentTimeMillis() - t) + " guest=" + PrefsUtils.getString("key_guest_user_id", "?") + " static=" + BasicApp.sGuestUserId
            + " config=" + app().getAppConfig() + " upd=" + (app().getAppConfig() == null ? null : app().getAppConfig().getUpdateConfig()));
    }
}
