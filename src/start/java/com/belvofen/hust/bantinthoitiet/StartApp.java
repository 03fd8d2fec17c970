/*
 * Launches the app against the bundled site folder and waits until loading ends. It then prints
 * the toolbar title, the date line, the not-connected message if shown, and one dash-prefixed line
 * per listed bulletin title. It asserts nothing, so it fails only if something throws.
 */
package com.belvofen.hust.bantinthoitiet;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import newssite.NewsSite;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: runs the app under Robolectric as Android starts it, with the news-site stand-in,
 * and prints what the main screen shows. Run it with the README's start command; the plain test
 * command leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        AppHost.useNewsSite(NewsSite.WWW);
        MainActivity main = (MainActivity) AppHost.launch().get();
        AppHost.waitFor(() -> AppHost.loaded(main));

        System.out.println("== " + ((Toolbar) main.findViewById(R.id.toolbar)).getTitle());
        System.out.println(((TextView) main.findViewById(R.id.tv_contentmain_currentdate)).getText());
        TextView message = main.findViewById(R.id.tv_contentmain_notconneced);
        // After a good load this view stays hidden, so normally only the date and the titles are
        // printed.
        if (message.getVisibility() == View.VISIBLE) {
            System.out.println(message.getText());
        }
        ListView list = main.findViewById(R.id.lv_contentmain_listnews);
        for (int i = 0; i < list.getCount(); i++) {
            System.out.println("- " + ((MyNew) list.getItemAtPosition(i)).getNameNew());
        }
    }
}
