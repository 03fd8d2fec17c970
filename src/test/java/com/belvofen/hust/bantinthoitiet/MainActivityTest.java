package com.belvofen.hust.bantinthoitiet;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

import newssite.NewsSite;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity main;

    @Before
    public void launch() throws Exception {
        AppHost.useNewsSite(NewsSite.WWW);
        main = (MainActivity) AppHost.launch().get();
    }

    @Test
    public void startShowsTitleAndToday() {
        assertEquals(main.getString(R.string.app_label), ((Toolbar) main.findViewById(R.id.toolbar)).getTitle());
        assertEquals("NGÀY HIỆN TẠI: " + new SimpleDateFormat("dd/MM/yyyy").format(new Date()),
                ((TextView) main.findViewById(R.id.tv_contentmain_currentdate)).getText().toString());
    }
}
